package player.ui

import java.util.Timer
import java.util.TimerTask

/**
 * Chevron hint of the pocket screen, run by [timer] every 50 ms: the light runs from the first
 * chevron to the third, then starts again. [kind] 0 is the only kind. Cancels the timer once the
 * panel stops animating.
 */
class PanelTimerTask(private val owner: OverlayPanel, private val timer: Timer, private val kind: Int) : TimerTask() {

    override fun run() {
        if (!owner.isAnimating) {
            timer.cancel()
            return
        }
        owner.alpha += 0.05f
        if (owner.alpha > 1f) {
            owner.alpha = 0.3f
        }
        val level = owner.alpha
        owner.handler.post {
            val chevrons = owner.chevrons
            // chevrons holds the third, second and first chevron; the first lights up first.
            for (i in chevrons.indices) {
                val offset = (chevrons.size - 1 - i) * 0.2f
                chevrons[i]?.alpha = (level - offset).coerceIn(0.3f, 1f)
            }
        }
    }
}
