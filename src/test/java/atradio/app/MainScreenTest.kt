package atradio.app

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import app.actions2.PlaybackController
import app.playlist.Playlist
import androidx.fragment.app.Fragment
import app.artwork.HomeFragment
import app.download.DownloadFragment
import app.playlist2.PlaylistFragment
import app.tabs.TabConfigHolder
import app.ui.tracks.TracksPageFragment
import com.at.MainActivity
import com.at.components.options.Options
import com.google.android.material.tabs.TabLayout
import fragments.RawFragment
import android.view.View
import java.util.concurrent.TimeUnit
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.search.ListFragment
import com.at.components.CircularTimePicker
import com.at.recognition.ShazamActivity
import com.at.ui.submit.SubmitActivity
import com.at.ui.themes.ThemesActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The main screen's tabs and drawer, driven through their own views: a tab is selected by clicking
 * it in the tab layout, a drawer shortcut by clicking its cell.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    companion object {
    /**
     * The chart country is set in the app's settings as StartTest does, but in capitals: the download
     * tab's tiles and the drawer's top-hits and trending pictures build their addresses with
     * LocaleUtils.getCountryKey, which reads the code through
     * the key table the app hides; the first commit's placeholder table is too short for lower-case
     * letters (no decoding is done here, the key it gives is meaningless).
     */
    fun start(intent: Intent? = null, allowed: Boolean = true): ActivityController<MainActivity> {
        Options.countryCode = "US"
        // Nothing playing: the player's list is the app's state of one JVM, shared with earlier tests.
        PlaybackController.playlist = Playlist()
        Options.playlistPosition = 0
        AppServices.newProcess()
        // The last test's database is not this app's: the player service restores its queue from this one.
        app.actions.DatabaseHelper.instance = null
        val app = RuntimeEnvironment.getApplication()
        // Notifications and the microphone allowed already, so no permission screen opens over the main screen.
        if (allowed) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO)
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
            else Robolectric.buildActivity(MainActivity::class.java, intent)
        controller.setup()
        ShadowLooper.idleMainLooper()
        return controller
    }

    /** The screens started since the last call (the system's permission screen included), by class. */
    fun startedScreens(): List<String?> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .map { it.component?.className ?: it.action }.toList()

    /** Opens the drawer by its toolbar button; the shortcut grid in it. */
    fun openDrawerGrid(activity: MainActivity): RecyclerView {
        val drawer = activity.findViewById<DrawerLayout>(R.id.ma_drawer_layout)
        val toolbar = activity.findViewById<Toolbar>(R.id.ma_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The drawer slides in over its animation's frames, each taken as the screen is drawn; nothing
        // is drawn under Robolectric, so the frames are stepped here.
        repeat(50) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        return activity.findViewById(R.id.ma_menu_grid)
    }

    /** Clicks the picture (the cell's first shortcut) or the header (its second) of cell [position]. */
    fun clickCell(grid: RecyclerView, position: Int, header: Boolean) {
        grid.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        val cell = grid.findViewHolderForAdapterPosition(position)!!.itemView
        cell.findViewById<View>(if (header) R.id.ht_music_assistant_text else R.id.image_playlist_item).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The fragment the host of the tab titled [titleRes] shows. */
    fun pageOf(titleRes: Int): Fragment? =
        TabConfigHolder.tabConfig!!.fragmentFor(titleRes)!!.childFragmentManager
            .findFragmentById(R.id.hosted_fragment_container)
    }

    @Test
    fun eachTabShowsItsPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES
        )
        val activity = start().get()
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tab_layout)
        val expected = listOf(
            R.string.download to DownloadFragment::class.java,
            R.string.playlists to PlaylistFragment::class.java,
            R.string.offline_c_application to TracksPageFragment::class.java,
            R.string.radio to RawFragment::class.java,
            R.string.best_c_music_hits to HomeFragment::class.java,
        )
        for ((title, page) in expected) {
            val position = TabConfigHolder.tabConfig!!.titleIds.indexOf(title)
            tabs.getTabAt(position)!!.view.performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(title, TabConfigHolder.selectedTab())
            assertEquals(activity.getString(title), activity.supportActionBar!!.title)
            val shown = pageOf(title)
            assertTrue("tab ${activity.getString(title)} shows $shown", page.isInstance(shown))
            assertTrue(shown!!.isResumed && shown.view != null)
        }
    }

    @Test
    fun drawerShortcutsOpenTheirScreens() {
        val activity = start().get()
        val grid = openDrawerGrid(activity)
        assertEquals(10, grid.adapter!!.itemCount)
        fun click(position: Int, header: Boolean) = clickCell(grid, position, header)
        startedScreens()

        // The headers: sleep timer, identify, themes, promote, sleep timer, themes.
        for ((position, screen) in listOf(1 to CircularTimePicker::class.java, 2 to ShazamActivity::class.java,
            3 to ThemesActivity::class.java, 5 to SubmitActivity::class.java, 6 to CircularTimePicker::class.java,
            7 to ThemesActivity::class.java)) {
            click(position, true)
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS) // the sleep timer may wait for the player service
            assertEquals("header of cell $position", listOf(screen.name), startedScreens())
        }
        // Lyrics with nothing playing: the app says there is no track.
        click(0, true)
        assertEquals(activity.getString(R.string.no_track), ShadowToast.getTextOfLatestToast())

        // Top hits: the chart page opens in a web view dialog.
        click(1, false)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.window!!.decorView.let { StartTest.dumpViews(it) }.contains("WebView"))
        dialog.dismiss()
        ShadowLooper.idleMainLooper()

        // Trending and hip hop: a list page in the selected tab, titled by the shortcut.
        for ((position, title) in listOf(2 to R.string.trending, 4 to R.string.genre_hip_hop)) {
            click(position, false)
            assertTrue(MainActivity.currentScreen() is ListFragment)
            assertEquals(activity.getString(title), activity.supportActionBar!!.title)
        }

        // Radio: the radio tab.
        click(4, true)
        assertEquals(R.string.radio, TabConfigHolder.selectedTab())
        assertTrue(pageOf(R.string.radio) is RawFragment)
    }

    /** A sleep-timer entry opened before any track played shows the picker 1.5 s later. */
    @Test
    fun sleepTimerShowsThePickerLater() {
        val activity = start().get()
        val grid = openDrawerGrid(activity)
        startedScreens()
        clickCell(grid, 1, true)
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertEquals(listOf(CircularTimePicker::class.java.name), startedScreens())
    }

    /**
     * After one denial, notifications (at the start and on a tab change) and the microphone
     * (identify) are asked again behind a prompt with their own reason, whose OK asks the system.
     */
    @Test
    fun deniedPermissionsAreAskedAgainWithTheirReason() {
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        val activity = start(allowed = false).get()
        fun answerPrompt(reason: Int, permission: String) {
            val prompt = activity.supportFragmentManager.fragments.filterIsInstance<app.dialogs.RoundPromptDialogFragment>().last()
            assertEquals(activity.getString(reason), prompt.requireView().findViewById<android.widget.TextView>(R.id.text).text.toString())
            prompt.requireView().findViewById<View>(R.id.ok).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(listOf(permission), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        }
        answerPrompt(R.string.notifications_rationale, Manifest.permission.POST_NOTIFICATIONS)
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(R.string.radio))!!.view.performClick()
        ShadowLooper.idleMainLooper()
        answerPrompt(R.string.notifications_rationale, Manifest.permission.POST_NOTIFICATIONS)

        startedScreens()
        activity.identifyTrack()
        ShadowLooper.idleMainLooper()
        answerPrompt(R.string.record_audio_rationale, Manifest.permission.RECORD_AUDIO)
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(25104, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(ShazamActivity::class.java.name), startedScreens())
    }

    @Test
    fun intentActionsIdentifyDownloadAndPlay() {
        // The app started with the action "identify" opens the song recognition.
        val controller = start(Intent("identify"))
        val activity = controller.get()
        assertTrue(startedScreens().contains(ShazamActivity::class.java.name))

        // "download" brings the download tab with its page.
        controller.newIntent(Intent("download"))
        ShadowLooper.idleMainLooper()
        assertEquals(R.string.download, TabConfigHolder.selectedTab())
        assertTrue(pageOf(R.string.download) is DownloadFragment)

        // "play", a second later, opens the country's main playlist as a list page in the selected tab.
        controller.newIntent(Intent("play"))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val deadline = System.currentTimeMillis() + 10_000
        var screen = MainActivity.currentScreen()
        while (screen !is ListFragment && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
            screen = MainActivity.currentScreen()
        }
        assertTrue("shows $screen", screen is ListFragment)
        assertEquals("main_for_country", (screen as ListFragment).adapter.playlist.providerId)
    }

    @Test
    fun offlineTabWaitsForStorageAccess() {
        val activity = start().get()
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tab_layout)
        val offline = R.string.offline_c_application
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(offline))!!.view.performClick()
        ShadowLooper.idleMainLooper()

        // Without access to the device's media the page waits and the system is asked for it.
        assertEquals(offline, TabConfigHolder.selectedTab())
        assertEquals(null, pageOf(offline))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(25102, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_MEDIA_AUDIO))

        // The user allows it: the local library page shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper()
        assertTrue(pageOf(offline) is TracksPageFragment)
    }
}
