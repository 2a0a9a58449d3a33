package atradio.app

import com.at.player.PlayerService
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.actions2.PlaybackController
import app.dialogs.AddToPlaylistDialog
import app.dialogs.TitleData
import app.playlist.Playlist
import app.playlist2.PlaylistFragment
import app.search.TrackListAdapter
import app.track.Track
import android.widget.ListView
import com.at.MainActivity
import com.at.components.options.Options
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * The playlists tab (third tab of the main screen): its list, the "New playlist" control, and the
 * menu of a playlist row (rename, delete), all through the app's own views, dialogs and listeners.
 */
@RunWith(RobolectricTestRunner::class)
class PlaylistsTest {

    private fun rowOf(list: RecyclerView, title: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.pi_title)?.text?.toString() == title }

    /** The row's "more" button, then the item of the popup menu it opens. */
    private fun pickMenuItem(list: RecyclerView, title: String, itemId: Int) {
        rowOf(list, title).findViewById<View>(R.id.pi_more).performClick()
        ShadowLooper.idleMainLooper()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        val item = popup.menu.findItem(itemId)
        assert(item.isVisible)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun listsPlaylistsAndCreatesOne() {
        val (_, list) = openPlaylistsTab()
        val before = rowTitles(list)
        assertFalse(before.contains("Road trip"))
        createPlaylist(list, "Road trip")
        // The new playlist is placed at the top of the user's playlists.
        assertEquals(before.size + 1, rowTitles(list).size)
    }

    @Test
    fun renamesAndDeletesAPlaylist() {
        val (_, list) = openPlaylistsTab()
        createPlaylist(list, "Weekend mix")

        pickMenuItem(list, "Weekend mix", R.id.plm_rename_playlist)
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        val input = findView(rename.window!!.decorView, EditText::class.java)!!
        assertEquals("Weekend mix", input.text.toString())
        input.setText("Night drive")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the renamed row") { rowTitles(list).contains("Night drive") }
        assertFalse(rowTitles(list).contains("Weekend mix"))

        pickMenuItem(list, "Night drive", R.id.plm_delete_playlist)
        val delete = ShadowDialog.getLatestDialog() as AlertDialog
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the deleted row to go") { !rowTitles(list).contains("Night drive") }
    }

    @Test
    fun addsATrackToAPlaylistFromTheTrackMenu() {
        val (activity, list) = openPlaylistsTab()
        createPlaylist(list, "Gym")
        addFromTrackMenu(activity, Track(urlId = "/storage/emulated/0/Music/blue_sky.mp3", artist = "The Testers", title = "Blue Sky"), "Gym")
    }

    @Test
    fun playsAllTracksOfAPlaylist() {
        val (activity, list) = openPlaylistsTab()
        createPlaylist(list, "Party")
        addFromTrackMenu(activity, Track(urlId = "/storage/emulated/0/Music/red_moon.mp3", artist = "The Testers", title = "Red Moon"), "Party")

        pickMenuItem(currentList(activity)!!, "Party", R.id.plm_play_all)
        // The playlist opens as a list page with its track, and the player is handed the playlist.
        waitFor("the playlist page") {
            findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)?.let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
            rowShowing(activity.window.decorView, "Red Moon") != null
        }
        waitFor("the player to get the playlist") {
            PlaybackController.playlist.title == "Party" && PlaybackController.playlist.tracks.map { it.title } == listOf("Red Moon")
        }
    }

    @Test
    fun removesDuplicateTracksOfAPlaylist() {
        val (activity, list) = openPlaylistsTab()
        createPlaylist(list, "Repeat")
        addFromTrackMenu(activity, Track(urlId = "/storage/emulated/0/Music/echo.mp3", artist = "The Testers", title = "Echo"), "Repeat")
        // The same track again through "Add to Repeat" (the playlist last added to), which does not
        // look for it first.
        pickTrackMenuItem(activity, Track(urlId = "/storage/emulated/0/Music/echo.mp3", artist = "The Testers", title = "Echo"), R.id.tm_add_to_last_playlist)
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        waitFor("Repeat to count two tracks") {
            val page = currentList(activity)
            page != null && rowShowing(page, "Repeat")?.findViewById<TextView>(R.id.pi_length)?.text?.toString() == "2"
        }

        pickMenuItem(currentList(activity)!!, "Repeat", R.id.plm_delete_duplicates)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("Repeat to count one track") {
            val page = currentList(activity)
            page != null && rowShowing(page, "Repeat")?.findViewById<TextView>(R.id.pi_length)?.text?.toString() == "1"
        }
    }

    /**
     * The add-to-playlist dialog marks a playlist that already holds the track; picking it takes
     * the track out again.
     */
    @Test
    fun pickingAPlaylistThatHoldsTheTrackRemovesIt() {
        val (activity, list) = openPlaylistsTab()
        createPlaylist(list, "Chill")
        val track = Track(urlId = "/storage/emulated/0/Music/low_tide.mp3", artist = "The Testers", title = "Low Tide")
        addFromTrackMenu(activity, track, "Chill")

        // The same track (now stored, with its id) through the same menu item again.
        pickTrackMenuItem(activity, track, R.id.tm_add_to_playlist)
        lateinit var dialog: AddToPlaylistDialog
        waitFor("the add-to-playlist dialog") {
            activity.supportFragmentManager.fragments.filterIsInstance<AddToPlaylistDialog>().lastOrNull()?.also { dialog = it }?.view != null
        }
        val choices = dialog.requireView().findViewById<ListView>(R.id.apd_list_items)
        val index = (0 until choices.adapter.count).first { (choices.adapter.getItem(it) as TitleData).title == "Chill" }
        assertEquals("p", (choices.adapter.getItem(index) as TitleData).data)
        choices.performItemClick(null, index, choices.adapter.getItemId(index))
        waitFor("the removed toast") { ShadowToast.getTextOfLatestToast()?.toString() == activity.getString(R.string.removed_from, "Chill") }

        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        waitFor("Chill to count no track") {
            val page = currentList(activity)
            page != null && rowShowing(page, "Chill")?.findViewById<TextView>(R.id.pi_length)?.visibility == View.GONE
        }

        // The screen made again with the dialog open: the dialog, whose caller is gone, closes.
        pickTrackMenuItem(activity, track, R.id.tm_add_to_playlist)
        waitFor("the add-to-playlist dialog") { activity.supportFragmentManager.fragments.any { it is AddToPlaylistDialog } }
        val again = recreated(activity)
        waitFor("the dialog closed") { again.supportFragmentManager.fragments.none { it is AddToPlaylistDialog } }
    }

    companion object {
        /** "New playlist" on the top controls, a name typed into the dialog, OK. */
        fun createPlaylist(list: RecyclerView, name: String) {
            list.getChildAt(0).findViewById<View>(R.id.tc_new_playlist).performClick()
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            findView(dialog.window!!.decorView, EditText::class.java)!!.setText(name)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("the new playlist's row") { rowTitles(list).contains(name) }
        }

        /** Shows [track] on a list page (as the app shows a received playlist) and picks [itemId] in its row menu. */
        fun pickTrackMenuItem(activity: MainActivity, track: Track, itemId: Int) {
            val playlist = Playlist()
            playlist.title = "Shared"
            playlist.tracks = arrayListOf(track)
            activity.showPlaylist(playlist)
            lateinit var row: View
            waitFor("the track row") {
                // The page's header (cover art, play controls) comes first: the list is scrolled to
                // its end to bring the track row into view.
                findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)?.let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
                rowShowing(activity.window.decorView, track.title)?.also { row = it } != null
            }
            row.findViewById<View>(R.id.pi_more).performClick()
            ShadowLooper.idleMainLooper()
            val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
            val item = popup.menu.findItem(itemId)
            assert(item.isVisible)
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        }

        /**
         * Shows [track] on a list page (the way the app shows a received playlist), picks "Add to
         * playlist" in its row menu and [playlistName] in the dialog, then goes back to the playlists
         * list and waits for that playlist to count one track.
         */
        fun addFromTrackMenu(activity: MainActivity, track: Track, playlistName: String) {
            pickTrackMenuItem(activity, track, R.id.tm_add_to_playlist)

            lateinit var dialog: AddToPlaylistDialog
            waitFor("the add-to-playlist dialog") {
                activity.supportFragmentManager.fragments.filterIsInstance<AddToPlaylistDialog>().lastOrNull()?.also { dialog = it }?.view != null
            }
            val choices = dialog.requireView().findViewById<ListView>(R.id.apd_list_items)
            val index = (0 until choices.adapter.count).first { (choices.adapter.getItem(it) as TitleData).title == playlistName }
            choices.performItemClick(null, index, choices.adapter.getItemId(index))
            ShadowLooper.idleMainLooper()

            waitFor("the added toast") { ShadowToast.getTextOfLatestToast()?.toString()?.contains(playlistName) == true }
            // Back on the playlists list (built again, so read again), the playlist counts the track.
            activity.onBackPressed()
            ShadowLooper.idleMainLooper()
            waitFor("$playlistName to count one track") {
                val list = currentList(activity)
                list != null && rowShowing(list, playlistName)?.findViewById<TextView>(R.id.pi_length)?.text?.toString() == "1"
            }
        }

        fun waitFor(what: String, cond: () -> Boolean) {
            val end = System.currentTimeMillis() + 10000
            while (!cond()) {
                if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
                Thread.sleep(50)
                ShadowLooper.idleMainLooper()
            }
        }

        /** Has [activity] made again, as a changed system setting does (the system restores what it showed). */
        fun recreated(activity: MainActivity): MainActivity {
            activity.recreate()
            waitFor("the main screen made again") { com.at.BaseApplication.mainActivity.let { it != null && it !== activity } }
            return com.at.BaseApplication.mainActivity!!
        }

        fun findFragment(fm: FragmentManager): PlaylistFragment? {
            for (f in fm.fragments) {
                if (f is PlaylistFragment) return f
                findFragment(f.childFragmentManager)?.let { return it }
            }
            return null
        }

        /** The first list whose adapter is of [adapterType]. */
        fun findView(view: View, type: Class<RecyclerView>, adapterType: Class<*>): RecyclerView? {
            if (view is RecyclerView && adapterType.isInstance(view.adapter)) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), type, adapterType)?.let { return it }
            return null
        }

        fun <T : View> findView(view: View, type: Class<T>): T? {
            if (type.isInstance(view)) return type.cast(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), type)?.let { return it }
            return null
        }

        /** The shown titles of the playlist rows, top controls left out. */
        fun rowTitles(list: RecyclerView): List<String> =
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.pi_title)?.text?.toString() }

        fun openPlaylistsTab(): Pair<MainActivity, RecyclerView> {
            Options.countryCode = "us"
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper()
            activity.findViewById<TabLayout>(R.id.ma_tab_layout).getTabAt(2)!!.select()
            ShadowLooper.idleMainLooper()
            lateinit var fragment: PlaylistFragment
            waitFor("the playlists page") { findFragment(activity.supportFragmentManager)?.also { fragment = it }?.view != null }
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            waitFor("the playlist rows") { list.childCount > 1 }
            return activity to list
        }

        /** The row (a direct child of a list) that holds a text view showing [text]. */
        fun rowShowing(view: View, text: String): View? {
            if (view is RecyclerView) for (i in 0 until view.childCount) {
                val row = view.getChildAt(i)
                if (hasText(row, text)) return row
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) rowShowing(view.getChildAt(i), text)?.let { return it }
            return null
        }

        fun hasText(view: View, text: String): Boolean =
            (view is TextView && view.text.toString() == text) ||
                (view is ViewGroup && (0 until view.childCount).any { hasText(view.getChildAt(it), text) })

        /** The playlists list as the tab shows it now (the page is built again after a list page). */
        fun currentList(activity: MainActivity): RecyclerView? =
            findFragment(activity.supportFragmentManager)?.view?.findViewById(R.id.recycler_view)
    }
}
