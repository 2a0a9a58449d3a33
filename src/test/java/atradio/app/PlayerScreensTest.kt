package atradio.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import app.actions2.PlaybackController
import app.playlist.Playlist
import app.track.Track
import atradio.app.PlaybackTest.Companion.player
import atradio.app.PlaybackTest.Companion.startPlaying
import atradio.app.PlaybackTest.Companion.waitFor
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import player.ui.OverlayPanel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

/**
 * The floating player window of a web-player track: dragged to a new place (kept in the
 * options), resized from its menu, and closed by a drop past the bottom of the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlayerScreensTest {
    @Test
    fun floatingPlayerDragResizeClose() {
        showFloatingPlayer()
        val service = PlayerService.instance!!
        val params = PlayerService.floatingView!!.layoutParams as WindowManager.LayoutParams
        val sizes = PlayerService.playerView!!.sizes
        assertEquals(sizes[0][0], params.width)

        // drag: the window follows the finger and keeps its place
        drag(PlayerService.playerView!!, 10f, 10f, 60f, 110f)
        assertEquals(50, params.x)
        assertEquals(100, params.y)
        assertEquals(50, Options.x)
        assertEquals(100, Options.y)

        // a tap shows the controls; the menu's "medium" makes the window the medium size
        drag(PlayerService.playerView!!, 10f, 10f, 10f, 10f)
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, service.moreButton!!.visibility)
        service.moreButton!!.performClick()
        ShadowLooper.idleMainLooper()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        menu.listView.performItemClick(null, 7, 7L)
        ShadowLooper.idleMainLooper()
        assertEquals(1, Options.size)
        assertEquals(sizes[1][0], params.width)
        assertEquals(sizes[1][1], params.height)

        // close: dropped past the bottom edge, the window shrinks to one pixel
        val height = org.robolectric.RuntimeEnvironment.getApplication().resources.displayMetrics.heightPixels
        drag(PlayerService.playerView!!, 10f, 10f, 10f, height + 100f)
        assertTrue(PlayerService.overlayHidden)
        assertEquals(1, params.width)
        assertEquals(1, params.height)
    }

    companion object {
        /**
         * The started app with overlay permission, playing a web-player track (an 11-character
         * id) after the local tracks: its floating window shows.
         */
        fun showFloatingPlayer(vararg titles: String = arrayOf("Web One")): MainActivity {
            ShadowSettings.setCanDrawOverlays(true)
            val activity = startPlaying()
            val playlist = Playlist()
            playlist.title = "Web"
            playlist.tracks = ArrayList(titles.mapIndexed { i, title -> Track(urlId = "webTrack00${i + 1}", artist = "The Testers", title = title) })
            PlaybackController.loadPlaylist(playlist, 1, 0, 0L)
            ShadowLooper.idleMainLooper()
            waitFor("the floating window") {
                val view = PlayerService.floatingView
                view?.parent != null && !PlayerService.overlayHidden && (view.layoutParams as WindowManager.LayoutParams).width > 1
            }
            return activity
        }

        /** A finger put on [view] at ([x0], [y0]), moved to ([x1], [y1]) and lifted after 250 ms. */
        fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
            val down = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x1, y1, 0))
            Thread.sleep(250)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x1, y1, 0))
            ShadowLooper.idleMainLooper()
        }
    }
}

/**
 * The floating player's lock button shows the pocket screen; its handle slid to the middle
 * and lifted plays the next track, slid to the right end it unlocks (the pocket screen closes).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PocketScreenTest {
    @Test
    fun pocketScreenSlideToUnlock() {
        PlayerScreensTest.showFloatingPlayer("Web One", "Web Two", "Web Three")
        val service = PlayerService.instance!!
        // a tap shows the controls, among them the lock button
        PlayerScreensTest.drag(PlayerService.playerView!!, 10f, 10f, 10f, 10f)
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        service.lockButton!!.performClick()
        ShadowLooper.idleMainLooper()
        val panel = OverlayPanel.instance
        assertTrue(PlaybackController.pocketScreenShown)
        assertNotNull(panel.rootView!!.parent)
        assertEquals("Web One", panel.trackName!!.text.toString())

        val thumb = panel.rootView!!.findViewById<View>(R.id.unlock_thumb)
        val width = panel.windowManager!!.defaultDisplay.width
        PlayerScreensTest.drag(thumb, 10f, 10f, width * 0.5f, 10f)
        waitFor("the next track") { Options.playlistPosition == 1 }
        assertEquals("Web Two", PlaybackController.getCurrentTrack().title)
        assertTrue(PlaybackController.pocketScreenShown)
        // A tap on the handle, with no slide, does nothing.
        val tap = SystemClock.uptimeMillis()
        thumb.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        thumb.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 100, MotionEvent.ACTION_UP, 10f, 10f, 0))
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals("Web Two", PlaybackController.getCurrentTrack().title)

        PlayerScreensTest.drag(thumb, 10f, 10f, width * 0.9f, 10f)
        assertFalse(PlaybackController.pocketScreenShown)
        assertNull(panel.rootView!!.parent)
    }
}

/**
 * Screen off: the player service's screen receiver moves the floating player of a web-player
 * track to the middle of the screen, where it shows over the lock screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class ScreenOffTest {
    @Test
    fun screenOffCentresTheFloatingPlayer() {
        val activity = PlayerScreensTest.showFloatingPlayer()
        val params = PlayerService.floatingView!!.layoutParams as WindowManager.LayoutParams
        PlayerScreensTest.drag(PlayerService.playerView!!, 10f, 10f, 60f, 110f)
        assertEquals(50, params.x)
        activity.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        ShadowLooper.idleMainLooper()
        val screen = android.graphics.Point()
        activity.windowManager.defaultDisplay.getSize(screen)
        assertEquals((screen.x - params.width) / 2, params.x)
        assertEquals((screen.y - params.height) / 2 - app.core.AppContext.statusBarHeight, params.y)
    }
}

/**
 * The player's fullscreen button turns the screen to landscape, where the floating player
 * fills the screen; its collapse button turns back to portrait and the player leaves fullscreen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class FullscreenTest {
    @Test
    fun fullscreenInLandscape() {
        val activity = PlayerScreensTest.showFloatingPlayer()
        val params = PlayerService.floatingView!!.layoutParams as WindowManager.LayoutParams
        PlaybackTest.click(activity, R.id.ma_fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // the system turns the screen and tells the activity (it handles orientation changes itself)
        RuntimeEnvironment.setQualifiers("+land")
        activity.onConfigurationChanged(activity.resources.configuration)
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(PlayerService.suspended)
        val screen = android.graphics.Point()
        activity.windowManager.defaultDisplay.getRealSize(screen)
        assertEquals(screen.x, params.width)
        assertEquals(screen.y, params.height)

        PlayerService.instance!!.collapseButton!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+port")
        activity.onConfigurationChanged(activity.resources.configuration)
        ShadowLooper.idleMainLooper()
        assertFalse(PlayerService.suspended)
        assertFalse(activity.isFullscreenRequested)
    }
}

/** The picture-in-picture window's actions (prev, play_pause, next) drive the player. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PictureInPictureTest {
    @Test
    fun pipActionsDriveThePlayer() {
        Options.pip = true
        val activity = startPlaying()
        // recent apps pressed while playing: the player goes on in a picture-in-picture window
        activity.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isInPictureInPictureMode)
        // the actions' broadcasts, as the system sends them on a tap
        activity.sendBroadcast(Intent("next"))
        ShadowLooper.idleMainLooper()
        waitFor("the second track") {
            player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/2") && PlayerService.playerManager!!.isPlaying()
        }
        activity.sendBroadcast(Intent("play_pause"))
        ShadowLooper.idleMainLooper()
        waitFor("pause") { !player.playWhenReady && PlayerService.instance!!.stopped == false }
        activity.sendBroadcast(Intent("play_pause"))
        ShadowLooper.idleMainLooper()
        waitFor("play") { PlayerService.playerManager!!.isPlaying() }
        activity.sendBroadcast(Intent("prev"))
        ShadowLooper.idleMainLooper()
        waitFor("the first track again") { player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/1") }
        assertEquals("One", PlaybackController.getCurrentTrack().title)
    }
}
