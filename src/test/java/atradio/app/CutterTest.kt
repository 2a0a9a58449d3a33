package atradio.app

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaFormat
import android.media.RingtoneManager
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.playlist.Playlist
import app.search.TrackListAdapter
import app.track.Track
import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.rowShowing
import atradio.app.PlaylistsTest.Companion.waitFor
import com.at.MainActivity
import com.at.components.cutter.MediaEditActivity
import com.at.components.cutter.WaveformView
import com.at.components.options.Options
import com.at.player.PlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/**
 * The ringtone cutter, opened from a local mp3's row menu as the app opens it, on an mp3
 * written for the run: 32 kbps MPEG-1 Layer III frames at 32 kHz, mono, 144 bytes and 1152 samples
 * each. Robolectric has no media decoder, so the test hands the platform's extractor the file's
 * bytes and plays the mp3 decoder: each frame decodes to 1152 samples at the level its first
 * payload byte holds.
 */
@RunWith(RobolectricTestRunner::class)
class CutterTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** [levels].size frames, one level (0..127) a frame. */
    private fun writeMp3(file: File, levels: IntArray) {
        file.parentFile!!.mkdirs()
        val bytes = ByteArray(levels.size * FRAME_BYTES)
        for ((i, level) in levels.withIndex()) {
            val at = i * FRAME_BYTES
            // sync, MPEG-1 Layer III without CRC; 32 kbps, 32 kHz, no padding; mono
            bytes[at] = 0xFF.toByte(); bytes[at + 1] = 0xFB.toByte(); bytes[at + 2] = 0x18; bytes[at + 3] = 0xC0.toByte()
            bytes[at + 4] = level.toByte()
        }
        file.writeBytes(bytes)
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, RATE, 1)
        format.setLong(MediaFormat.KEY_DURATION, levels.size * 1152L * 1_000_000 / RATE)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), format, bytes)
    }

    private fun installMp3Decoder() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG,
            ShadowMediaCodec.CodecConfig(FRAME_BYTES, 1152 * 2) { input: ByteBuffer, output: ByteBuffer ->
                if (input.remaining() >= 5) {
                    val level = input.get(input.position() + 4) * 200
                    for (i in 0 until 1152) output.putShort((if (i % 2 == 0) level else -level).toShort())
                    input.position(input.limit())
                }
            })
    }

    /** The main screen with [track] shown on a list page, its row menu's "Cut ringtone" picked. */
    private fun openCutterFromTrackMenu(track: Track): Pair<MainActivity, MediaEditActivity> {
        Options.countryCode = "US"
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.WRITE_SETTINGS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(Settings.System.canWrite(main))

        val playlist = Playlist()
        playlist.title = "Mine"
        playlist.tracks = arrayListOf(track)
        main.showPlaylist(playlist)
        lateinit var row: View
        waitFor("the track row") {
            findView(main.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)?.let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
            rowShowing(main.window.decorView, track.title)?.also { row = it } != null
        }
        row.findViewById<View>(R.id.pi_more).performClick()
        ShadowLooper.idleMainLooper()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        val item = popup.menu.findItem(R.id.tm_cut_ringtone)
        assertTrue("cut ringtone offered for an mp3", item.isVisible)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        ShadowLooper.idleMainLooper()

        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(222, started.requestCode)
        assertEquals(MediaEditActivity::class.java.name, started.intent.component!!.className)
        val cutter = Robolectric.buildActivity(MediaEditActivity::class.java, started.intent).setup().get()
        ShadowLooper.idleMainLooper()
        return main to cutter
    }

    private fun idle(ms: Long = 200) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun text(activity: MediaEditActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Two fingers on the waveform, [from] pixels apart, moving to [to] pixels apart. */
    private fun pinch(view: WaveformView, from: Float, to: Float) {
        val down = SystemClock.uptimeMillis()
        val y = view.height / 2f
        val mid = view.width / 2f
        fun event(action: Int, gap: Float, count: Int): MotionEvent {
            val props = Array(count) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(count) { i -> MotionEvent.PointerCoords().apply { x = if (i == 0) mid - gap / 2 else mid + gap / 2; this.y = y; pressure = 1f; size = 1f } }
            return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        val spread = to - from
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from, 1))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, 2))
        for (step in 1..5) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from + spread * step / 5, 2))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from + spread, 2))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, from + spread, 1))
        idle()
    }

    /**
     * Waveform of the decoded frames, play, start and end marked while playing (stepping 5 s with
     * the forward button), zoom in and out keeping the times, then the cut saved as ringtone,
     * notification and alarm: each file holds the frames of the cut, gets its media-store row and
     * becomes the default sound of its type.
     */
    @Test
    fun cutsAnMp3FromItsTrackMenuAndSavesItAsRingtoneNotificationAndAlarm() {
        installMp3Decoder()
        // 12 s: 6 s quiet, 6 s loud
        val frames = 12 * RATE / 1152
        val mp3 = File(app.getExternalFilesDir(null), "Music/sunrise.mp3")
        writeMp3(mp3, IntArray(frames) { if (it < frames / 2) 5 else 100 })
        val (_, cutter) = openCutterFromTrackMenu(Track(urlId = mp3.absolutePath, artist = "The Testers", title = "Sunrise"))

        val waveform = cutter.findViewById<WaveformView>(R.id.waveform)
        waitFor("the waveform") { waveform.maxPos() > 0 }
        idle()
        assertTrue(text(cutter, R.id.cutter_info), text(cutter, R.id.cutter_info).startsWith("MP3, 32000 Hz"))
        assertTrue(cutter.startMarker!!.alpha == 1f && cutter.endMarker!!.alpha == 1f)
        // the whole 12 s file is selected (less than the 15 s the cutter starts with)
        assertEquals("0.00", text(cutter, R.id.starttext))
        assertEquals(waveform.maxPos(), cutter.endPos)
        // the drawn lines: low over the quiet half, high over the loud one
        waveform.draw(Canvas(Bitmap.createBitmap(waveform.width, waveform.height, Bitmap.Config.ARGB_8888)))
        val heights = waveform.cachedHeights!!
        assertTrue(heights[heights.size / 4] * 3 < heights[heights.size * 3 / 4])

        // play from the start, 5 s forward, mark the start; 5 s forward, mark the end (which pauses)
        cutter.findViewById<View>(R.id.play).performClick()
        idle()
        assertTrue(cutter.isPlaying && cutter.player!!.isPlaying)
        cutter.findViewById<View>(R.id.ffwd).performClick()
        cutter.findViewById<View>(R.id.mark_start).performClick()
        cutter.findViewById<View>(R.id.ffwd).performClick()
        cutter.findViewById<View>(R.id.mark_end).performClick()
        idle()
        assertTrue(!cutter.isPlaying && !cutter.player!!.isPlaying)
        assertEquals(waveform.millisecsToPixels(5000), cutter.startPos)
        assertEquals(waveform.millisecsToPixels(10000), cutter.endPos)
        val startText = text(cutter, R.id.starttext)
        val endText = text(cutter, R.id.endtext)
        assertEquals(5.0, startText.toDouble(), 0.05)
        assertEquals(10.0, endText.toDouble(), 0.05)

        // pinch out: twice the pixels, the same times; pinch in: back
        val length = waveform.maxPos()
        pinch(waveform, 100f, 300f)
        assertEquals(length * 2, waveform.maxPos())
        assertEquals(length * 2, cutter.maxPos)
        idle()
        assertEquals(startText, text(cutter, R.id.starttext))
        assertEquals(endText, text(cutter, R.id.endtext))
        pinch(waveform, 300f, 200f)
        assertEquals(length, waveform.maxPos())
        idle()
        assertEquals(startText, text(cutter, R.id.starttext))
        assertEquals(endText, text(cutter, R.id.endtext))

        // frames starting inside the cut are copied
        val startSample = waveform.pixelsToMillisecs(cutter.startPos).toLong() * RATE / 1000
        val endSample = waveform.pixelsToMillisecs(cutter.endPos).toLong() * RATE / 1000
        val cutFrames = (0 until frames).count { it * 1152L in startSample until endSample }
        // 5 s give 139 frames of 36 ms
        assertEquals(5000.0, cutFrames * 1152 * 1000.0 / RATE, 36.0 + 32)
        val resolver = shadowOf(app.contentResolver)
        for ((button, type, flag, variant) in listOf(
            Save(R.id.save_ringtone, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE, "ringtone"),
            Save(R.id.save_notification, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION, "notification"),
            Save(R.id.save_alarm, RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM, "alarm"),
        )) {
            ShadowToast.reset()
            cutter.findViewById<View>(button).performClick()
            waitFor("the default sound of type $type") { RingtoneManager.getActualDefaultRingtoneUri(app, type) != null }
            val saved = File(RingtoneManager.getActualDefaultRingtoneUri(app, type).path!!)
            // named after the title
            assertTrue(saved.name, saved.name.startsWith("atplayer-$variant-") && saved.name.endsWith(".mp3") &&
                saved.name.length > "atplayer-$variant-.mp3".length)
            assertEquals(cutFrames * FRAME_BYTES.toLong(), saved.length())
            waitFor("the media-store row of ${saved.name}") { resolver.insertStatements.any { it.contentValues.getAsString(MediaStore.Audio.Media.DATA) == saved.absolutePath } }
            val row = resolver.insertStatements.last { it.contentValues.getAsString(MediaStore.Audio.Media.DATA) == saved.absolutePath }.contentValues
            assertEquals(true, row.getAsBoolean(flag))
            assertEquals(saved.length(), row.getAsLong("_size"))
            waitFor("the set toast") { ShadowToast.getTextOfLatestToast()?.toString() == app.getString(R.string.set_successfully) }
        }
    }

    /**
     * An mp3 in which the extractor finds no audio track: loading fails, the info line shows the
     * exception, an error alert shows, and its button closes the cutter.
     */
    @Test
    fun anMp3WithoutAudioShowsTheErrorAndClosesTheCutter() {
        val broken = File(app.getExternalFilesDir(null), "Music/broken.mp3")
        broken.parentFile!!.mkdirs()
        broken.writeText("not audio")
        val (_, cutter) = openCutterFromTrackMenu(Track(urlId = broken.absolutePath, artist = "The Testers", title = "Broken"))

        lateinit var alert: AlertDialog
        waitFor("the error alert") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { alert = it } != null }
        assertTrue(text(cutter, R.id.cutter_info), text(cutter, R.id.cutter_info).contains("No audio track"))
        assertTrue(cutter.soundFile == null && cutter.player == null)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(cutter.isFinishing)
    }

    /** A save button, the RingtoneManager type and media-store flag it sets, the file name's word for it. */
    private data class Save(val button: Int, val type: Int, val flag: String, val variant: String)

    companion object {
        const val RATE = 32000
        const val FRAME_BYTES = 144
    }
}
