package atradio.app

import android.content.ComponentName
import android.content.DialogInterface
import android.os.Binder
import com.at.player.PlayerService
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.search.TrackListAdapter
import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.openPlaylistsTab
import atradio.app.PlaylistsTest.Companion.waitFor
import com.at.MainActivity
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import websources.WebSources
import java.io.File
import java.nio.file.Files

/**
 * Importing online playlists from the playlists tab: by a playlist's id typed into the import
 * dialog. The playlist page comes from the local web stand-in, found through the remote config.
 */
@RunWith(RobolectricTestRunner::class)
class PlaylistImportTest {

    /** Where the app reads a playlist page and the keys it finds the items of the page by. */
    @Before
    fun pointTheAppAtTheServer() {
        val app = RuntimeEnvironment.getApplication()
        val config = JSONObject()
            .put("Urls.playlistUrl", server.baseUrl() + WebSources.FILES)
            .put("playlistVideoIdKey", "{\"playlistVideoRenderer\":{\"videoId\":\"")
            .put("videoLinkPrefix", "\"url\":\"/watch?v=")
            .put("durationBlockKey", "\"lengthText\":")
            .put("simpleTextKey", "\"simpleText\":\"")
            .put("textKey", "\"runs\":[{\"text\":\"")
            .put("publishedKey", "\"publishedTimeText\":")
            .put("viewCountKey", "\"viewCountText\":")
            .put("skipCheckKey", "\"upcomingEventData\"")
            .put("altPublishedKey", "\"videoInfo\":")
            .put("continuationKey", "\"continuationItemRenderer\":")
            .put("altContinuationKey", "\"nextContinuationData\":")
            .put("playlistHeaderKey", "\"playlistHeaderRenderer\":")
        File(app.filesDir, "firebase_remote_config.json").writeText(config.toString())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), Binder())
    }

    /** The tracks the open browse list shows, as "artist - title". */
    private fun shownTracks(activity: MainActivity): List<String> {
        val list = findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)
            ?: return emptyList()
        return (list.adapter as TrackListAdapter).playlist.tracks.map { it.artist + " - " + it.title }
    }

    @Test
    fun importsAPlaylistByItsId() {
        val (activity, list) = openPlaylistsTab()
        // The top controls' import button opens the consent dialog; its link asks for a URL or id.
        list.getChildAt(0).findViewById<View>(R.id.tc_import_yt_playlists).performClick()
        ShadowLooper.idleMainLooper()
        val consent = activity.supportFragmentManager.findFragmentByTag("import_consent") as DialogFragment
        consent.requireView().findViewById<View>(R.id.ic_import_by_url).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findView(dialog.window!!.decorView, EditText::class.java)!!.setText(PLAYLIST_ID)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the imported playlist's tracks") { shownTracks(activity).size == 2 }
        assertEquals(listOf("Nova Lane - Open Highway", "The Milers - Night Drive"), shownTracks(activity))
        assertEquals("Road Trip Mix", activity.supportActionBar?.title?.toString())
    }

    companion object {
        const val PLAYLIST_ID = "PLroadtripmix0001"

        /** One item of a playlist page, in the shape the keys above find. */
        private fun item(id: String, name: String, length: String) =
            "{\"playlistVideoRenderer\":{\"videoId\":\"$id\",\"title\":{\"runs\":[{\"text\":\"$name\"}]}," +
                "\"lengthText\":{\"simpleText\":\"$length\"},\"publishedTimeText\":{\"simpleText\":\"2 days ago\"}," +
                "\"navigationEndpoint\":{\"url\":\"/watch?v=$id\"}}}"

        /** The server, with the playlist's page as a file named by the playlist's id. */
        val server: WebSources by lazy {
            val folder = Files.createTempDirectory("pages").toFile()
            File(folder, PLAYLIST_ID).writeText(
                "{\"playlistHeaderRenderer\":{\"title\":{\"simpleText\":\"Road Trip Mix\"},\"runs\":[{\"text\":\"Road Trip Mix\"}]}," +
                    "\"contents\":[" + item("aaaaaaaaaa1", "Nova Lane - Open Highway", "3:45") + "," +
                    item("bbbbbbbbbb2", "The Milers - Night Drive", "4:10") + "]}")
            WebSources.start(folder)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
