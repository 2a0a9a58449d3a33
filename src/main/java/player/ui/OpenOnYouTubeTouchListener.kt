package player.ui

import android.view.MotionEvent
import android.view.View
import com.at.player.PlayerService

/**
 * The pocket screen's open-on-YouTube button: lifting the finger on it closes the pocket screen
 * and hands the current track's page to the external app.
 */
class OpenOnYouTubeTouchListener(private val owner: OverlayPanel, private val service: PlayerService?) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            owner.hide()
            service?.openExternal("")
        }
        return true
    }
}
