/*
 * Runnable that acts on the player service's floating window or favourite button, depending on
 * taskType and one boolean argument. For type 0 it hides the controls, reads the player view's
 * current row in its size table, centres a window of that size on the display, and writes the
 * geometry into the floating view's layout params. Before Android O an overlay request instead
 * removes the view and re-adds it as a system-error window. It changes views and window params, so
 * it belongs on the thread that owns those views.
 */
package app.player

import android.view.WindowManager
import atradio.app.R
import app.media3.getDisplaySize
import com.at.player.PlayerService
import app.core.AppContext

/** Task 0 re-centres the floating player window; any other task updates the favourite button icon. */
class PlayerLayoutTask(
    private val service: PlayerService,
    private val param1: Boolean,
    private val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> { with(service) {
                val overlay = param1
                val isOverlay = overlay

                // Controls are hidden before any geometry changes, and this happens even when the
                // layout params turn out to be null below.
                PlayerService.setViewsVisible(false, controlViews)
                val displayWidth = getDisplaySize(this, false).x
                val displayHeight = getDisplaySize(this, false).y
                // Null when there is no floating view or it has no window params; then the task
                // ends after hiding the controls.
                val lp = PlayerService.floatingView?.layoutParams as WindowManager.LayoutParams?

                if (lp != null) {
                    // Width is column 0 of row sizes[size], and height below is column 1 of the
                    // same row. A missing player view or row gives 0. Example: display 1080 wide
                    // with size 1 gives width 432 and x = (1080 - 432) / 2 = 324.
                    val width = PlayerService.playerView?.let { pv -> pv.sizes?.get(pv.size)?.get(0) } ?: 0
                    val height = PlayerService.playerView?.let { pv -> pv.sizes?.get(pv.size)?.get(1) } ?: 0
                    val x = (displayWidth - width) / 2
                    // Example: display 1920 high, height 165 gives y = 1755 / 2 - statusBarHeight = 877
                    // - statusBarHeight.
                    val y = (displayHeight - height) / 2 - AppContext.statusBarHeight
                    lp.x = x
                    lp.y = y
                    lp.width = width
                    lp.height = height

                    // Before Android O with an overlay requested, the window type is changed by
                    // removing and re-adding the view, and only if the removal reports success.
                    // Otherwise the new params are applied in place.
                    if (isOverlay && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                        if (removeOverlay(PlayerService.floatingView)) {
                            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                            addFloatingView()
                        }
                    } else {
                        PlayerService.updateFloatingLayout(PlayerService.floatingView, lp)
                    }
                }
            } }
            else -> { with(service) {
                // true shows the filled heart and false shows the outlined one.
                favoriteButton?.setImageResource(if (param1) R.drawable.ic_favorite_24 else R.drawable.ic_favorite_border_24)
            } }
        }
    }
}
