package app.alerts

import android.content.Context
import android.view.WindowManager
import android.widget.Toast
import com.at.player.PlayerService

/**
 * Kind 0 shows the toast [first] (a string resource) for [second] (a Toast length) in [context].
 * Kind 1 stretches the floating player window over the whole screen, [first] high and [second]
 * wide; [context] is then the PlayerService.
 */
class ActivityToastRunnable(val context: Context, val first: Int, val second: Int, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Only the newest toast stays on screen.
                DialogHelper.cancelToast()
                DialogHelper.currentToast = Toast.makeText(context, first, second)
                DialogHelper.currentToast?.show()
            }
            else -> {
                val params = PlayerService.floatingView?.layoutParams as WindowManager.LayoutParams? ?: return
                params.x = 0
                params.y = 0
                params.width = second
                params.height = first
                PlayerService.updateFloatingLayout(PlayerService.floatingView, params)
            }
        }
    }
}
