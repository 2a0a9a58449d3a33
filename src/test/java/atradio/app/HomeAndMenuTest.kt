package atradio.app

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.actions2.PlaybackController
import app.download.DownloadFragment
import app.playlist.Playlist
import app.search.ListFragment
import app.tabs.TabConfigHolder
import app.track.Track
import atradio.app.MainScreenTest.Companion.clickCell
import atradio.app.MainScreenTest.Companion.openDrawerGrid
import atradio.app.MainScreenTest.Companion.pageOf
import atradio.app.MainScreenTest.Companion.start
import atradio.app.MainScreenTest.Companion.startedScreens
import atradio.app.PlaylistsTest.Companion.rowShowing
import atradio.app.PlaylistsTest.Companion.waitFor
import com.at.MainActivity
import com.at.components.CircularTimePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The home feed (first tab), the drawer's shortcut grid, the download tab's genre grid and the chart
 * country, through their own views.
 */
@RunWith(RobolectricTestRunner::class)
class HomeAndMenuTest {

    /**
     * The shortcuts MainScreenTest leaves: the pictures of the first and last cells open the player,
     * the house cell's header the sleep timer. (The reggaeton, trance, latin, workout and house
     * pictures open nothing: their genre codes in GenreSupplier's map are blank in the first commit.)
     */
    @Test
    fun remainingDrawerShortcuts() {
        val activity = start().get()
        val grid = openDrawerGrid(activity)
        startedScreens()

        clickCell(grid, 8, true)
        assertEquals(listOf(CircularTimePicker::class.java.name), startedScreens())

        // Something to play: the player, hidden while its list was empty, shows (and stays).
        val behavior = activity.bottomSheetBehavior!!
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, behavior.state)
        PlaybackController.playlist = Playlist(tracks = arrayListOf(Track(urlId = "/storage/emulated/0/Music/a.mp3", title = "A")))
        for (position in listOf(0, 9)) {
            behavior.isHideable = true
            clickCell(grid, position, false)
            assertEquals("picture of cell $position", BottomSheetBehavior.STATE_COLLAPSED, behavior.state)
            assertEquals(false, behavior.isHideable)
        }
    }

    /** A genre of the download tab's grid opens the genre's list page. */
    @Test
    fun downloadGenreOpensItsList() {
        val activity = start().get()
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(R.string.download))!!.view.performClick()
        ShadowLooper.idleMainLooper()
        val page = pageOf(R.string.download) as DownloadFragment
        val grid = page.requireView().findViewById<RecyclerView>(R.id.d_recycler)
        val name = activity.getString(R.string.genre_hip_hop)
        lateinit var tile: View
        waitFor("the $name tile") { rowShowing(grid, name)?.also { tile = it } != null }
        tile.performClick()
        waitFor("the $name list page") { MainActivity.currentScreen() is ListFragment }
        assertEquals(name, activity.supportActionBar!!.title)
        assertEquals("hh", (MainActivity.currentScreen() as ListFragment).adapter.playlist.keyword)
    }

    /**
     * The home header's country picker: the first commit's list of chart countries is empty (its
     * entries would be read through the hidden text table), so the picker says the answer is invalid
     * instead of opening.
     */
    @Test
    fun chartCountryPickerWithoutCountries() {
        val activity = start().get()
        lateinit var picker: View
        waitFor("the home header") { activity.findViewById<View>(R.id.ht_country_selector)?.also { picker = it } != null }
        picker.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.invalid_response), ShadowToast.getTextOfLatestToast())
    }
}
