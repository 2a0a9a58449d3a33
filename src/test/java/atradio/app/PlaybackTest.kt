package atradio.app

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Binder
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.actions2.PlaybackController
import app.search.TrackListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.playlist.Playlist
import app.track.Track
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import android.media.AudioFormat
import android.media.AudioTrack
import java.nio.ByteBuffer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Playback of local audio files (C): the player's own buttons, the notification's actions and the
 * dialogs of the player drive the player service's ExoPlayer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlaybackTest {

    @Test
    fun playerButtonsDriveThePlayer() {
        val activity = startPlaying()
        val first = player.currentMediaItem!!.localConfiguration!!.uri
        assertEquals("content://media/external/audio/media/1", first.toString())

        // pause, play
        click(activity, R.id.ma_play_pause)
        waitFor("pause") { !player.playWhenReady && PlayerService.instance!!.stopped == false }
        click(activity, R.id.ma_play_pause)
        waitFor("play") { PlayerService.playerManager!!.isPlaying() }

        // next, previous
        click(activity, R.id.ma_next)
        waitFor("the second track") { player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/2") }
        assertEquals("Two", PlaybackController.getCurrentTrack().title)
        click(activity, R.id.ma_previous)
        waitFor("the first track again") { player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/1") }
        assertEquals(0, Options.playlistPosition)

        // seek: the seek bar dragged to half of its range
        // the bar counts seconds of the track (250)
        val bar = activity.findViewById<android.widget.SeekBar>(R.id.ma_seek_bar)
        waitFor("the seek bar's range") { bar.max == 250 }
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = bar.max / 2
        listener.onProgressChanged(bar, bar.max / 2, true)
        listener.onStopTrackingTouch(bar)
        ShadowLooper.idleMainLooper()
        waitFor("the seek") { player.currentPosition in 115_000L..135_000L }

        // repeat: off -> all -> current -> off; with repeat all, next after the last track is the first
        click(activity, R.id.ma_repeat)
        assertEquals(1, Options.repeat)
        click(activity, R.id.ma_previous)
        waitFor("the last track (repeat all)") { player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/3") }
        click(activity, R.id.ma_next)
        waitFor("the first track (repeat all)") { player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/1") }
        click(activity, R.id.ma_repeat)
        assertEquals(2, Options.repeat)
        click(activity, R.id.ma_repeat)
        assertEquals(0, Options.repeat)

        // shuffle on and off, last: each reorders the player's list on the IO thread and shows it;
        // on, the playing track leads and the order is kept; off, the kept order comes back
        click(activity, R.id.ma_shuffle)
        assertTrue(Options.shuffle)
        waitFor("the shuffle") {
            app.media3.PlaylistShuffler.shuffleHistory.map { it.title } == listOf("One", "Two", "Three") &&
                PlaybackController.playlist.tracks.first().title == "One"
        }
        click(activity, R.id.ma_shuffle)
        assertFalse(Options.shuffle)
        waitFor("the order back") {
            app.media3.PlaylistShuffler.shuffleHistory.isEmpty() &&
                PlaybackController.playlist.tracks.map { it.title } == listOf("One", "Two", "Three")
        }
    }

    /** On a freshly started app: the first tap on a list page's row plays its track. */
    @Test
    fun firstTapOnARowPlaysItsTrack() {
        val activity = startApp()
        // a list page with the tracks, as the app shows a received playlist (all its rows laid out); the last row tapped
        activity.showPlaylist(localTracks(activity))
        lateinit var row: View
        waitFor("the track row") {
            val list = PlaylistsTest.findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)
            list?.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
            list?.layout(0, 0, 1080, 8000)
            list != null && PlaylistsTest.rowShowing(list, "Three")?.also { row = it } != null
        }
        row.findViewById<View>(R.id.cr_recycler_item).performClick()
        ShadowLooper.idleMainLooper()
        waitFor("the tapped track to play") {
            PlayerService.playerManager?.isPlaying() == true && PlaybackController.getCurrentTrack().title == "Three" &&
                player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/3")
        }
    }

    /**
     * The sheet shows the playing track's title and artist, and its elapsed time and seek bar move as it plays;
     * opened, it keeps them and its collapse button; folded, the search button stands clear of it. A list handed to
     * the player as the position tick falls due plays from its start.
     */
    @Test
    fun sheetShowsTheTrackAndItsMovingPosition() {
        val activity = startPlaying()
        fun text(id: Int) = activity.findViewById<android.widget.TextView>(id).text.toString()
        assertEquals("One", text(R.id.ma_title))
        assertEquals("The Testers", text(R.id.ma_artist))
        val bar = activity.findViewById<android.widget.SeekBar>(R.id.ma_seek_bar)
        waitWhilePlaying("two seconds played") { bar.progress >= 2 }
        assertEquals("04:10", text(R.id.ma_duration))
        assertEquals(app.media3.TimeUtils.formatDuration(Options.positionMs), text(R.id.ma_elapsed))
        assertEquals("One", text(R.id.ma_title))

        click(activity, R.id.ma_mini_player)
        waitWhilePlaying("the open player") { activity.isPlayerExpanded }
        assertEquals(1f, activity.findViewById<View>(R.id.ma_mini_player).alpha)
        click(activity, R.id.ma_collapse)
        waitWhilePlaying("the folded player") { activity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED }
        val fab = activity.findViewById<View>(R.id.ma_fab)
        val at = IntArray(2).also { fab.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) activity.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, action, at[0] + fab.width / 2f, at[1] + fab.height / 2f, 0))
        waitFor("the search panel") { activity.findViewById<View>(R.id.sp_search_panel).visibility == View.VISIBLE }
        activity.onBackPressedDispatcher.onBackPressed()

        // A list handed to the player as the tick falls due (a tapped row's goes off the main thread) plays from its start.
        val played = player.currentPosition
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1100))
        PlaybackController.loadPlaylist(PlaybackController.playlist, 1, 2, 0L)
        waitFor("the third track to play") {
            PlayerService.playerManager?.isPlaying() == true && player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/3")
        }
        assertTrue("from ${player.currentPosition}, not $played on", player.currentPosition < played)
    }

    /** The playing track's cover colours the player sheet (its palette, through BitmapPaletteTarget). */
    @Test
    fun coverColoursThePlayerSheet() {
        val activity = startApp()
        val cover = File(activity.filesDir, "cover.png")
        // pink over light pink: the palette's vibrant and light vibrant swatches
        val pink = android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888).apply {
            eraseColor(0xFFE91E63.toInt())
            for (y in 24 until 48) for (x in 0 until 48) setPixel(x, y, 0xFFF8BBD0.toInt())
        }
        cover.outputStream().use { pink.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val tracks = localTracks(activity).apply { this.tracks[0].coverArt = cover.path }
        PlaybackController.loadPlaylist(tracks, 1, 0, 0L)
        val sheet = activity.findViewById<View>(R.id.ma_player_sheet)
        fun colour() = (sheet.background as? android.graphics.drawable.ColorDrawable)?.color
        assertEquals(android.graphics.Color.BLACK, colour())
        waitFor("the cover's colours, not ${colour()?.let { Integer.toHexString(it) }}") { colour() != android.graphics.Color.BLACK }
    }

    companion object {
        /** The device's media store: one audio row per file in [files], each opened as that file. */
        class MediaStoreProvider : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
                val cursor = MatrixCursor(projection)
                if (uri.pathSegments.takeLast(2) == listOf("audio", "media")) files.forEachIndexed { i, f ->
                    if (args == null || args.contains(f.path)) cursor.addRow(projection!!.map { if (it == MediaStore.Audio.Media._ID) i + 1L else f.path })
                }
                return cursor
            }
            override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
                ParcelFileDescriptor.open(files[uri.lastPathSegment!!.toInt() - 1], ParcelFileDescriptor.MODE_READ_ONLY)
            override fun getType(uri: Uri): String = "audio/x-wav"
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

            companion object {
                val files = ArrayList<File>()
            }
        }

        /**
         * A silent mono 8-bit 4 kHz WAV file of [seconds]. Up to 262 s it stays under 1 MiB, which
         * ExoPlayer loads in one go (past each MiB it waits to be asked to go on).
         */
        fun wav(file: File, seconds: Int): File {
            val data = 4000 * seconds
            val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(4000).putInt(4000).putShort(1).putShort(8)
                .put("data".toByteArray()).putInt(data)
            file.parentFile!!.mkdirs()
            file.writeBytes(header.array() + ByteArray(data) { 0x80.toByte() })
            return file
        }

        /**
         * Waits for [cond], the clock going on meanwhile: ExoPlayer's playback thread runs its work
         * on the (paused) system clock.
         */
        fun waitFor(what: String, cond: () -> Boolean) {
            val end = System.currentTimeMillis() + 10000
            while (!cond()) {
                if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what: state ${player.playbackState} playWhenReady ${player.playWhenReady} at ${player.currentPosition}/${player.duration} of ${player.currentMediaItem?.localConfiguration?.uri}, service playing ${PlayerService.instance?.stopped}")
                Thread.sleep(10)
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
        }

        /** [waitFor], the screen's clock a second on each round, while the track plays on in real time. */
        fun waitWhilePlaying(what: String, cond: () -> Boolean) =
            waitFor(what) { ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); cond() }

        val player get() = PlayerService.playerManager!!.player

        /** The started app, the running player service, and three local tracks of [seconds] playing from the first. */
        /** [config]: more remote-config entries, each as `, "name": "value"`. */
        fun startPlaying(seconds: Int = 250, config: String = ""): MainActivity {
            val activity = startApp(config)
            // as a list page hands a tapped track's list to the player
            PlaybackController.loadPlaylist(localTracks(activity, seconds), 1, 0, 0L)
            // playing as the app sees it, and as the player is
            waitFor("the first track to play") {
                PlayerService.instance?.stopped == true && PlayerService.playerManager?.isPlaying() == true &&
                    PlaybackController.getCurrentTrack().title == "One"
            }
            return activity
        }

        /** The started app with an empty media store; its player service comes from its own bind at the start. */
        fun startApp(config: String = ""): MainActivity {
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
            MediaStoreProvider.files.clear()
            Options.countryCode = "us"
            AppServices.newProcess()
            // The remote configuration names the prefix of feed ids; without it every long id (a
            // file path too) would count as a feed id.
            File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "firebase_remote_config.json")
                .writeText("""{"idPrefix": "FEED_"$config}""")
            Options.repeat = 0
            Options.shuffle = false
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper()
            return activity
        }

        /** Three local tracks of [seconds], One, Two and Three, in the device's media store. */
        fun localTracks(activity: MainActivity, seconds: Int = 250) = Playlist().apply {
            title = "Local"
            tracks = ArrayList(listOf("One", "Two", "Three").map {
                val file = wav(File(activity.filesDir, "Music/$it.wav"), seconds)
                MediaStoreProvider.files.add(file)
                Track(urlId = file.path, artist = "The Testers", title = it)
            })
        }

        fun click(activity: MainActivity, id: Int) {
            activity.findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
        }
    }
}

/** C6, in a JVM of its own (the player keeps its state in static objects, as in a process). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlaybackNotificationTest {
    /**
     * The media notification's pause, play, next and previous actions (the buttons it carries
     * below API 33), sent as the system sends them to PlaybackNotificationReceiver.
     */
    @Test
    fun notificationActionsDriveThePlayer() {
        PlaybackTest.startPlaying()
        val notification = PlayerService.instance!!.playerNotificationManager
        notification.pauseIntent.send()
        PlaybackTest.waitFor("pause") { !PlaybackTest.player.playWhenReady && PlayerService.instance!!.stopped == false }
        notification.playIntent.send()
        PlaybackTest.waitFor("play") { PlayerService.playerManager!!.isPlaying() }
        notification.nextIntent.send()
        PlaybackTest.waitFor("the second track") { PlaybackTest.player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/2") }
        notification.previousIntent.send()
        PlaybackTest.waitFor("the first track again") { PlaybackTest.player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/1") }
    }
}

/** C12, in a JVM of its own: the player's heart button marks the playing track a favourite and back. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlaybackFavouriteTest {
    @Test
    fun heartButtonTogglesTheFavourite() {
        val activity = PlaybackTest.startPlaying()
        assertFalse(PlaybackController.getCurrentTrack().isFavorite)
        PlaybackTest.click(activity, R.id.ma_favorite)
        assertTrue(PlaybackController.getCurrentTrack().isFavorite)
        PlaybackTest.waitFor("the added toast") {
            org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString() ==
                String.format(activity.getString(R.string.added_to), activity.getString(R.string.favorites))
        }
        PlaybackTest.click(activity, R.id.ma_favorite)
        assertFalse(PlaybackController.getCurrentTrack().isFavorite)
        PlaybackTest.waitFor("the removed toast") {
            org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString() ==
                String.format(activity.getString(R.string.removed_from), activity.getString(R.string.favorites))
        }
    }
}

/**
 * Robolectric's audio track, played in real time: its own shadow counts every byte as played the
 * moment it is written, so ExoPlayer would run through a whole file at once. Here the play head moves
 * with the wall clock while the track plays, and a write takes only what the track's buffer has room for.
 */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var written = 0L
    private var played = 0.0
    private var lastNs = 0L

    private fun frameBytes() = track.channelCount * when (track.audioFormat) {
        AudioFormat.ENCODING_PCM_8BIT -> 1
        AudioFormat.ENCODING_PCM_FLOAT -> 4
        else -> 2
    }

    /** Frames played by now: the time played at the track's rate, never past what was written. */
    private fun head(): Long {
        val now = System.nanoTime()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING && lastNs != 0L)
            played = minOf(written.toDouble(), played + (now - lastNs) * track.sampleRate / 1e9)
        lastNs = now
        return played.toLong()
    }

    private fun room(size: Int) = minOf(size.toLong(), (track.bufferSizeInFrames - (written - head())) * frameBytes())
        .coerceAtLeast(0).toInt().let { it - it % frameBytes() }

    private fun wrote(bytes: Int) = bytes.also { if (it > 0) written += it / frameBytes() }

    @Implementation
    override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, blocking: Boolean) =
        wrote(super.native_write_byte(data, offset, room(size), format, blocking))

    @Implementation
    override fun native_write_native_bytes(data: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean) =
        wrote(super.native_write_native_bytes(data, position, room(size), format, blocking))

    @Implementation
    override fun getPlaybackHeadPosition() = head().toInt()

    @Implementation
    protected fun native_start() { head() }

    @Implementation
    protected fun native_pause() { head() }

    @Implementation
    override fun flush() {
        super.flush()
        written = 0
        played = 0.0
    }
}
