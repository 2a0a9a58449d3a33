package atradio.app

import android.Manifest
import android.content.Intent
import android.media.AudioRecord
import android.view.View
import android.widget.TextView
import app.actions2.PlaybackController
import app.actions.DatabaseHelper
import app.playlist.Playlist
import app.search.ListFragment
import app.search.SearchLauncher
import app.search.TrackListAdapter
import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.waitFor
import androidx.recyclerview.widget.RecyclerView
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import com.at.recognition.ShazamActivity
import com.shazam.jalvito.JalviTo
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import websources.WebSources
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random

/**
 * Song recognition from the started app: the "identify" action opens the recognition screen, which
 * listens through the microphone (Robolectric's audio input, fed with a sample made here) and
 * matches what it hears against the recognition stand-in's catalogue of two tracks made here.
 */
@RunWith(RobolectricTestRunner::class)
class RecognitionTest {

    /** What the microphone hears: each recorder made reads [sample] from its start, then silence. */
    @Volatile
    private var sample = ByteArray(0)

    /**
     * The recognition catalogue of two tracks made here; the app started with the action
     * "identify", and the recognition screen it opens.
     */
    private fun openRecognition(): ShazamActivity {
        JalviTo.StandIn.clear()
        JalviTo.StandIn.register(tones(1), 48000, mapOf("sh_title" to "Blue Sky", "sh_artist" to "Blue Band"))
        JalviTo.StandIn.register(tones(2), 48000, mapOf("sh_title" to "Deep Water", "sh_artist" to "Blue Band"))
        Options.countryCode = "US"
        PlaybackController.playlist = Playlist()
        SearchLauncher.lastSearchQuery = ""
        DatabaseHelper.instance = null
        val app = RuntimeEnvironment.getApplication()
        File(app.filesDir, "firebase_remote_config.json").writeText(
            JSONObject().put("searchUrlFormat", server.baseUrl() + "/tracks?q=%s&page=%d").toString())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO)
        // Robolectric asks the provider for the source at every read: the place heard is kept per recorder.
        val heard = HashMap<AudioRecord, Int>()
        ShadowAudioRecord.setSourceProvider { record ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                    val read = heard[record] ?: 0
                    for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = if (read + i < sample.size) sample[read + i] else 0
                    heard[record] = read + sizeInBytes
                    return sizeInBytes
                }
            }
        }
        Robolectric.buildActivity(MainActivity::class.java, Intent("identify")).setup()
        ShadowLooper.idleMainLooper()
        val started = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == ShazamActivity::class.java.name }
        return Robolectric.buildActivity(ShazamActivity::class.java, started).setup().get()
    }

    @Test
    fun heardTrackIsMatchedAndSearched() {
        // Five seconds of the first track, heard from its second second.
        sample = tones(1).copyOfRange(2 * 96000, 7 * 96000)
        val screen = openRecognition()
        assertEquals(screen.getString(R.string.listening), screen.binding.msStatus.text.toString())
        assertEquals(View.INVISIBLE, screen.binding.msTryAgain.visibility)

        // Matched: the screen closes and the main screen searches for the track.
        waitFor("the match") { screen.isFinishing }
        val main = com.at.BaseApplication.mainActivity!!
        waitFor("the results page") { MainActivity.currentScreen() is ListFragment && resultTitles(main).isNotEmpty() }
        assertEquals(listOf("Blue Sky"), resultTitles(main))
    }

    @Test
    fun unknownSampleShowsNotFoundAndTryAgainListensAgain() {
        sample = tones(3)
        val screen = openRecognition()
        // While it listens, a hint every four seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(screen.getString(R.string.please_wait), screen.binding.msStatus.text.toString())
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(screen.getString(R.string.searching), screen.binding.msStatus.text.toString())

        // Twelve seconds heard without a match: the not-found panel with "try again".
        waitFor("the not-found panel") { screen.binding.msTryAgain.visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.binding.msStatus.visibility)
        assertTrue(screen.binding.msNotFoundTitle.text.isNotEmpty())

        // Try again: the panel hides and the screen listens anew; this time it hears the second track.
        sample = tones(2).copyOfRange(0, 6 * 96000)
        screen.binding.msTryAgain.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.INVISIBLE, screen.binding.msTryAgain.visibility)
        assertEquals(View.VISIBLE, screen.binding.msStatus.visibility)
        assertEquals(screen.getString(R.string.listening), screen.binding.msStatus.text.toString())
        waitFor("the match after trying again") { screen.isFinishing }
    }

    /** The titles of the track rows of the list page shown now. */
    private fun resultTitles(activity: MainActivity): List<String> {
        val list = findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java) ?: return emptyList()
        return (list.adapter as TrackListAdapter).playlist.tracks.map { it.title }
    }

    companion object {
        /** 20 s of 48 kHz 16-bit mono PCM: a tune of 250 ms notes picked at random from [seed]. */
        fun tones(seed: Int): ByteArray {
            val random = Random(seed)
            val pcm = ByteArray(20 * 96000)
            var freq = 0.0
            for (i in 0 until pcm.size / 2) {
                if (i % 12000 == 0) freq = 200.0 * 20.0.pow(random.nextInt(24) / 23.0)
                val s = (8000 * sin(2 * PI * freq * i / 48000)).toInt()
                pcm[2 * i] = s.toByte()
                pcm[2 * i + 1] = (s shr 8).toByte()
            }
            return pcm
        }

        /** The web sources stand-in, holding the tracks the search finds. */
        val server: WebSources by lazy {
            val folder = Files.createTempDirectory("songs").toFile()
            for (name in listOf("Blue Band - Blue Sky", "Blue Band - Deep Water", "Red Moon - Blue Night")) {
                File(folder, "$name.mp3").writeBytes(ByteArray(1024))
            }
            WebSources.start(folder)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
