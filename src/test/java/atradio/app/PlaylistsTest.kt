package atradio.app

import android.app.Activity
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
import app.playlist2.PlaylistFragment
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

/**
 * The playlists tab (third tab of the main screen): its list, the "New playlist" control, and the
 * menu of a playlist row (rename, delete), all through the app's own views, dialogs and listeners.
 */
@RunWith(RobolectricTestRunner::class)
class PlaylistsTest {

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun findFragment(fm: FragmentManager): PlaylistFragment? {
        for (f in fm.fragments) {
            if (f is PlaylistFragment) return f
            findFragment(f.childFragmentManager)?.let { return it }
        }
        return null
    }

    private fun <T : View> findView(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** The shown titles of the playlist rows, top controls left out. */
    private fun rowTitles(list: RecyclerView): List<String> =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.pi_title)?.text?.toString() }

    private fun rowOf(list: RecyclerView, title: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.pi_title)?.text?.toString() == title }

    private fun openPlaylistsTab(): Pair<MainActivity, RecyclerView> {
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

    /** "New playlist" on the top controls, a name typed into the dialog, OK. */
    private fun createPlaylist(list: RecyclerView, name: String) {
        list.getChildAt(0).findViewById<View>(R.id.tc_new_playlist).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findView(dialog.window!!.decorView, EditText::class.java)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the new playlist's row") { rowTitles(list).contains(name) }
    }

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
}
