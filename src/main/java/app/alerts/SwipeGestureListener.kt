/*
 * Interprets fling gestures for a target chosen by mode. In mode 0, as used by
 * TouchGestureHandler, a long, fast leftward fling shows a YouTube prompt once and closes the
 * overlay, and other long flings are consumed without action. In any other mode the target is a
 * WaveformView, and a fling hands its velocity to the MediaEditActivity listening to it.
 */
package app.alerts

import android.view.GestureDetector
import android.view.MotionEvent
import atradio.app.R
import app.cutter.Notifier
import com.at.components.cutter.MediaEditActivity
import com.at.components.cutter.WaveformView
import com.at.player.PlayerService
import player.ui.OverlayHolder
import kotlin.math.abs

class SwipeGestureListener(private val target: Any, private val mode: Int) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean {
        return when (mode) {
            // Mode 0 reports every down event as handled. Other modes keep the default answer of
            // SimpleOnGestureListener, which is false.
            0 -> true
            else -> super.onDown(e)
        }
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        when (mode) {
            0 -> {
                try {
                    // A missing start event counts as position 0, so the travel equals the end
                    // coordinate.
                    val diffY = e2.y - (e1?.y ?: 0f)
                    val diffX = e2.x - (e1?.x ?: 0f)
                    if (abs(diffX) > abs(diffY)) {
                        // A fling counts only with more than 500 px of travel and more than 100
                        // px/s of speed along its main axis. For example, diffX -600, diffY 80 and
                        // velocityX -900 make a left swipe, while diffX -400 returns false.
                        if (abs(diffX) > 500 && abs(velocityX) > 100) {
                            if (diffX > 0) {
                                // Right swipe: no action
                                (target as TouchGestureHandler).javaClass
                            } else {
                                val overlay = (target as OverlayHolder).overlay
                                if (!overlay.youtubePromptShown) {
                                    overlay.youtubePromptShown = true
                                    PlayerService.instance?.showLinkDialog(
                                        R.string.watch_on_youtube_question,
                                        ""
                                    )
                                    overlay.close()
                                }
                            }
                            return true
                        }
                    } else {
                        if (abs(diffY) > 500 && abs(velocityY) > 100) {
                            // Vertical swipes: no action
                            if (diffY > 0) {
                                (target as TouchGestureHandler).javaClass
                            } else {
                                (target as TouchGestureHandler).javaClass
                            }
                            return true
                        }
                    }
                } catch (exception: Exception) {
                    // Any exception here, including a failed cast of the target, is printed and
                    // the method returns false.
                    exception.printStackTrace()
                }
                return false
            }

            else -> {
                val waveformView1: Notifier? = (target as WaveformView).listener
                if (waveformView1 != null) {
                    val mediaEditActivity = waveformView1 as MediaEditActivity?
                    if (mediaEditActivity != null) {
                        mediaEditActivity.touchDragging = false
                        mediaEditActivity.offsetGoal = mediaEditActivity.offset
                        // The velocity is negated, so a fling of 1200 px/s to the right sets
                        // flingVelocity to -1200. offsetGoal is reset to the current offset before
                        // updateDisplay runs.
                        mediaEditActivity.flingVelocity = (-velocityX).toInt()
                        mediaEditActivity.updateDisplay()
                    }
                }
                return true
            }
        }
    }
}
