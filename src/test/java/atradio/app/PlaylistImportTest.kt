package atradio.app

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import app.database.PlaylistRepository
import kotlinx.coroutines.runBlocking
import app.dialog.playlist.ImportDialogFragment
import app.playlist.Playlist
import com.google.android.gms.auth.GoogleAuthUtil
import dbaccess.Db
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.content.DialogInterface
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
import atradio.app.PlaylistsTest.Companion.rowTitles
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
import org.robolectric.shadows.ShadowToast
import websources.WebSources
import java.io.File
import java.nio.file.Files

/**
 * Importing online playlists from the playlists tab: by a playlist's id typed into the import
 * dialog. The playlist page comes from the local web stand-in, found through the remote config.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlaylistImportTest.SignedIn::class])
class PlaylistImportTest {

    /**
     * Google's token service, which needs Google Play services on the device: under Robolectric it
     * hands every account a token at once, as after the user allowed the access.
     */
    @Implements(GoogleAuthUtil::class)
    class SignedIn {
        companion object {
            @JvmStatic
            @Implementation
            fun getToken(context: Context, accountName: String, scope: String): String = "token-of-$accountName"
        }
    }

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
            .put("apiUrl", server.baseUrl() + "/files")
            .put("authScope", "oauth2:youtube.readonly")
        File(app.filesDir, "firebase_remote_config.json").writeText(config.toString())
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
    }

    /** Signing in imports the account's playlists; the toolbar's menu then removes the access again. */
    @Test
    fun importsTheSignedInAccountsPlaylists() {
        val (activity, _) = openPlaylistsTab()
        // The drawer's Google account button opens the account chooser; an account is picked.
        activity.findViewById<View>(R.id.ma_google_account).performClick()
        ShadowLooper.idleMainLooper()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "listener@example.com"))
        // With the account's token the account's playlists are listed to pick from.
        lateinit var pick: ImportDialogFragment
        waitFor("the account's playlists") {
            (activity.supportFragmentManager.fragments.lastOrNull() as? ImportDialogFragment)?.also { pick = it }?.listView != null
        }
        assertEquals("token-of-listener@example.com", activity.accessToken)
        assertEquals("Morning Run", (pick.listView!!.getItemAtPosition(0) as Playlist).title)
        pick.listView!!.performItemClick(null, 0, 0)
        // The import ends on the playlists page with a toast; the playlist is stored with its tracks.
        waitFor("the import's toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.imported) }
        val stored = ArrayList<Playlist>()
        runBlocking { Db.withDatabase(activity) { db -> PlaylistRepository.loadPlaylists(db, stored) } }
        val imported = stored.first { it.title == "Morning Run" }
        runBlocking { Db.withDatabase(activity) { db -> PlaylistRepository.loadPlaylistTracks(db, imported) } }
        assertEquals(listOf("Nova Lane - Open Highway", "The Milers - Night Drive"), imported.tracks.map { it.artist + " - " + it.title }.sorted())
        waitFor("the imported playlist's row") { PlaylistsTest.currentList(activity)?.let { "Morning Run" in rowTitles(it) } == true }
        // With the token the toolbar's menu offers to remove the access; picked and confirmed, the token goes.
        val menu = activity.toolbar!!.menu
        val revoke = activity.getString(R.string.revoke_youtube_access)
        assertEquals(listOf(revoke), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the access removed toast") {
            ShadowToast.getTextOfLatestToast() == activity.getString(R.string.import_youtube_import_access_removed)
        }
        assertEquals("", activity.accessToken)
        assertEquals(0, activity.toolbar!!.menu.size())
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
            // The account's own lists as the YouTube Data API gives them.
            File(folder, "channels").writeText("{\"items\":[]}")
            File(folder, "playlists").writeText("{\"items\":[{\"id\":\"PLmorningrun001\",\"snippet\":{\"title\":\"Morning Run\"," +
                "\"description\":\"\",\"thumbnails\":{\"default\":{\"url\":\"\"}}}}]}")
            File(folder, "playlistItems").writeText("{\"items\":[{\"snippet\":{\"title\":\"Nova Lane - Open Highway\"," +
                "\"thumbnails\":{\"default\":{\"url\":\"\"}},\"resourceId\":{\"videoId\":\"aaaaaaaaaa1\"},\"playlistId\":\"PLmorningrun001\"}," +
                "\"contentDetails\":{\"videoPublishedAt\":\"2020-01-01T00:00:00Z\"}}," +
                // An item without its publishing date (one not yet published) is imported too.
                "{\"snippet\":{\"title\":\"The Milers - Night Drive\",\"thumbnails\":{\"default\":{\"url\":\"\"}}," +
                "\"resourceId\":{\"videoId\":\"bbbbbbbbbb2\"},\"playlistId\":\"PLmorningrun001\"},\"contentDetails\":{}}]}")
            WebSources.start(folder)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
