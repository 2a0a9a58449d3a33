package atradio.app

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import app.search.ListFragment
import com.at.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The search's other ways in and other result sources, from the started app through its own
 * views, against SearchTest's web sources stand-in and its helpers.
 */
@RunWith(RobolectricTestRunner::class)
class SearchSourcesTest {

    private val search = SearchTest()

    @Before
    fun pointTheAppAtTheServer() = search.pointTheAppAtTheServer()

    /** The panel's microphone asks for speech; the text heard comes back (code 25008) and is searched. */
    @Test
    fun voiceSearchSearchesTheHeardText() {
        val activity = search.start()
        search.openSearch(activity)
        activity.findViewById<View>(R.id.sp_voice_search).performClick()
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        assertEquals(25008, asked.requestCode)

        val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("green field", "green fields"))
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, heard)
        ShadowLooper.idleMainLooper()
        search.waitUntil({ "the results for what was heard (asked: ${SearchTest.server.requests}, shown ${search.resultTitles(activity)})" }) {
            MainActivity.currentScreen() is ListFragment && search.resultTitles(activity) == listOf("Green Field")
        }
    }

    companion object {
        @AfterClass
        @JvmStatic
        fun stopServer() = SearchTest.server.stop()
    }
}
