package atradio.app

import android.Manifest
import android.content.ComponentName
import android.os.Binder
import com.at.player.PlayerService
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The main screen's tabs and drawer, driven through their own views: a tab is selected by clicking
 * it in the tab layout, a drawer shortcut by clicking its cell.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * The chart country is set in the app's settings as StartTest does, but in capitals: the download
     * tab's tiles build their addresses with LocaleUtils.getCountryKey, which reads the code through
     * the key table the app hides; the first commit's placeholder table is too short for lower-case
     * letters (no decoding is done here, the key it gives is meaningless).
     */
    private fun start(): MainActivity {
        Options.countryCode = "US"
        // The system hands a connected binding its component and binder (Robolectric hands nulls).
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), Binder())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** The fragment the host of the tab titled [titleRes] shows. */
    private fun pageOf(titleRes: Int): Fragment? =
        TabConfigHolder.tabConfig!!.fragmentFor(titleRes)!!.childFragmentManager
            .findFragmentById(R.id.hosted_fragment_container)

    @Test
    fun eachTabShowsItsPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS
        )
        val activity = start()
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
}
