/*
 * Builds an OverlayPanel with a main-looper handler, alpha 0.3 and no slots.
 */
package player.ui

import android.os.Handler
import android.os.Looper

internal object PanelFactory : () -> OverlayPanel {
    override fun invoke(): OverlayPanel {
        return OverlayPanel().apply {
            this.handler = Handler(Looper.getMainLooper())
            this.alpha = 0.3f
            slots = emptyArray()
        }
    }
}
