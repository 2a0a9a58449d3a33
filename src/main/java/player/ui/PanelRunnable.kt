/*
 * Runnable that applies one action to an OverlayPanel, chosen by mode. The actions are hiding the
 * panel, pushing its layout params to the window manager, showing its unlock panel, or starting a
 * repeating PanelTimerTask.
 */
package player.ui

import android.view.View
import app.actions2.CrashReporter
import java.util.Timer

internal class PanelRunnable(
    private val owner: OverlayPanel,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                owner.hide()
            }
            1 -> {
                // The update runs only when params exist and the root view is attached to a
                // parent; window manager errors are reported instead of thrown.
                if (owner.layoutParams != null && owner.rootView?.parent != null) {
                    try {
                        owner.windowManager?.updateViewLayout(
                            owner.rootView,
                            owner.layoutParams
                        )
                    } catch (e: Exception) {
                        CrashReporter.report(e, false)
                    }
                }
            }
            2 -> {
                owner.unlockPanel?.visibility = View.VISIBLE
            }
            3 -> {
                owner.isAnimating = true
                owner.alpha = 0.3f
                val timer = Timer()
                // First run after 250 ms, then every 50 ms, on the Timer's own background thread
                // rather than the main thread.
                timer.schedule(PanelTimerTask(owner, timer, 0), 250, 50)
            }
            else -> {
                owner.windowManager?.updateViewLayout(
                    owner.rootView,
                    owner.layoutParams
                )
            }
        }
    }
}
