/*
 * Touch handler whose behaviour depends on kind, with target cast to match. Kind 0 swallows moves
 * on the player service and, on release, toggles the controls and schedules closing, returning
 * false. Any other kind hides an OverlayPanel and consumes the event.
 */
package app.player

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.at.player.PlayerService
import player.ui.OverlayPanel

@SuppressLint("ClickableViewAccessibility")
class ViewTouchListener(val target: Any, val kind: Int) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        return when (kind) {
            0 -> {
                val svc = target as PlayerService
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> true
                    MotionEvent.ACTION_UP -> {
                        svc.toggleControlsVisibility()
                        svc.scheduleCloseHandler()
                        false
                    }
                    else -> false
                }
            }
            else -> {
                (target as OverlayPanel).hide()
                true
            }
        }
    }
}
