package atradio.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.at.BaseApplication
import com.at.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.at.components.options.Options
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app the way the launcher does: Robolectric creates the manifest's Application
 * (com.at.BaseApplication), then the launcher activity is created, started and resumed. Prints the
 * main screen's views (`mvn -B -o test -Dtest=StartTest`) and checks its tabs.
 *
 * A chart country is picked in the app's settings first: with none, the home header reads the
 * country through LocaleUtils.decodeKey and the key table the app hides, which the first commit
 * holds only as a placeholder too short for any country code.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsAndShowsTheMainScreenWithItsTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is BaseApplication)
        Options.countryCode = "us"

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        println(dumpViews(activity.window.decorView))

        assertSame(activity, BaseApplication.mainActivity)
        assertTrue(MainActivity.isCreated)
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tab_layout)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        assertEquals(
            listOf(R.string.best_c_music_hits, R.string.download, R.string.playlists,
                R.string.offline_c_application, R.string.radio).map { activity.getString(it) },
            titles
        )
        assertNotNull(activity.findViewById<ViewPager2>(R.id.ma_view_pager).adapter)
        assertNotNull(MainActivity.getPageForSelectedTab())
    }

    companion object {
        /** One line a view, indented by depth: class, id name, visibility, and text when it has any. */
        fun dumpViews(view: View, depth: Int = 0, out: StringBuilder = StringBuilder()): String {
            // Ids made at run time (no package byte) have no resource name.
            val id = if (view.id == View.NO_ID) "" else if (view.id ushr 24 == 0) view.id.toString() else try {
                view.resources.getResourceEntryName(view.id)
            } catch (e: Exception) {
                view.id.toString()
            }
            val visibility = when (view.visibility) {
                View.VISIBLE -> ""
                View.INVISIBLE -> " invisible"
                else -> " gone"
            }
            val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
            out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
                .append(if (id.isNotEmpty()) " #$id" else "").append(visibility).append(text).append('\n')
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) dumpViews(view.getChildAt(i), depth + 1, out)
            }
            return out.toString()
        }
    }
}
