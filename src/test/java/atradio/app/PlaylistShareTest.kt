package atradio.app

import atradio.app.PlaylistsTest.Companion.waitFor
import atradio.app.PlaylistsTest.Companion.findFragment
import atradio.app.PlaylistsTest.Companion.addFromTrackMenu
import atradio.app.PlaylistsTest.Companion.createPlaylist
import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.rowTitles
import atradio.app.PlaylistsTest.Companion.rowShowing
import atradio.app.PlaylistsTest.Companion.hasText
import atradio.app.PlaylistsTest.Companion.currentList
import atradio.app.PlaylistsTest.Companion.openPlaylistsTab
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.actions2.sharePlaylists
import app.dialogs.AddToPlaylistDialog
import app.dialogs.TitleData
import app.media3.MediaUtils
import app.playlist.Playlist
import app.playlist2.PlaylistFragment
import app.search.TrackListAdapter
import app.track.Track
import com.at.MainActivity
import com.at.components.options.Options
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/**
 * Sharing playlists: one playlist from its row menu on the playlists tab (as an .atl file for the
 * app, or as plain .atlt text), and all playlists at once; the share sheet is handed the file.
 */
@RunWith(RobolectricTestRunner::class)
class PlaylistShareTest {

    /** "New playlist" on the top controls, then [track] added to it from a track row's menu. */
    private fun playlistWithTrack(activity: MainActivity, list: RecyclerView, name: String, track: Track) {
        createPlaylist(list, name)
        addFromTrackMenu(activity, track, name)
    }

    /** The row's "more" button, then [itemId] of its popup menu; returns the intent the app starts. */
    private fun shareFromMenu(activity: MainActivity, name: String, itemId: Int): Intent {
        rowShowing(currentList(activity)!!, name)!!.findViewById<View>(R.id.pi_more).performClick()
        ShadowLooper.idleMainLooper()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        val item = popup.menu.findItem(itemId)
        assertTrue(item.isVisible)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        return startedIntent(activity, Intent.ACTION_CHOOSER)
    }

    /** The next intent with [action] that the app starts (the start's permission request is passed over). */
    private fun startedIntent(activity: MainActivity, action: String): Intent {
        var started: Intent? = null
        waitFor("the share sheet") { shadowOf(activity).nextStartedActivity?.takeIf { it.action == action }?.also { started = it } != null }
        return started!!
    }

    /**
     * The file behind a content uri of the app's file provider ("files" is the root of the app's
     * files dir); Robolectric can't close a provider's file descriptor on this JVM, so it is read
     * from disk.
     */
    private fun read(activity: MainActivity, uri: Uri): ByteArray {
        assertEquals("atradio.app.fileprovider", uri.authority)
        return File(activity.filesDir, uri.path!!.removePrefix("/files/")).readBytes()
    }

    /** FileProvider keeps the roots it read in a static cache; each test has its own files dir. */
    @Before
    fun forgetFileProviderRoots() {
        val cache = FileProvider::class.java.getDeclaredField("sCache")
        cache.isAccessible = true
        (cache.get(null) as MutableMap<*, *>).clear()
        // a fresh process: the helper of an earlier test holds the database of its own data dir
        app.actions.DatabaseHelper.instance?.close()
        app.actions.DatabaseHelper.instance = null
    }

    /** An .atl file is gzip XORed with the app's key. */
    private fun unpackAtl(bytes: ByteArray): String {
        MediaUtils.xorInPlace(bytes, MediaUtils.getXorKey())
        return GZIPInputStream(bytes.inputStream()).reader().readText()
    }

    @Test
    fun sharesOnePlaylistAsAtlAndAtlt() {
        val (activity, list) = openPlaylistsTab()
        playlistWithTrack(activity, list, "Road songs", Track(urlId = "/storage/emulated/0/Music/highway.mp3", artist = "The Testers", title = "Highway"))

        val chooser = shareFromMenu(activity, "Road songs", R.id.plm_share)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val atl = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(atl.toString(), atl.toString().endsWith(".atl"))
        val text = unpackAtl(read(activity, atl))
        assertTrue(text, text.contains("Road songs") && text.contains("The Testers\t\tHighway"))

        // The plain-text entry is offered only in the app's hidden mode.
        Options.sleepTimeAdditional = 326907429
        val atlt = shareFromMenu(activity, "Road songs", R.id.plm_share_atlt)
            .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(atlt.toString(), atlt.toString().endsWith(".atlt"))
        val plain = String(read(activity, atlt))
        assertTrue(plain, plain.contains("The Testers\t\tHighway"))
    }

    @Test
    fun sharesAllPlaylists() {
        val (activity, list) = openPlaylistsTab()
        playlistWithTrack(activity, list, "Morning", Track(urlId = "/storage/emulated/0/Music/sunrise.mp3", artist = "The Testers", title = "Sunrise"))
        playlistWithTrack(activity, currentList(activity)!!, "Evening", Track(urlId = "/storage/emulated/0/Music/sunset.mp3", artist = "The Testers", title = "Sunset"))

        activity.lifecycleScope.launch { sharePlaylists(activity) }
        val started = startedIntent(activity, Intent.ACTION_SEND_MULTIPLE)
        val uris = started.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        val texts = uris.map { unpackAtl(read(activity, it)) }
        assertEquals(2, texts.size)
        assertTrue(texts.toString(), texts.any { it.contains("Sunrise") } && texts.any { it.contains("Sunset") })
    }
}
