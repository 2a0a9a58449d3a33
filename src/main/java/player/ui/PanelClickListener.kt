/*
 * Click handler for an OverlayPanel: mode 0 posts the runnable at the panel's current slot index
 * on its handler; any other mode hides the panel.
 */
package player.ui

import android.view.View

internal class PanelClickListener(
    private val owner: OverlayPanel,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val slots = owner.slots
                val index = owner.slotIndex
                val slot = slots[index]
                if (slot != null) {
                    // Slot 0 runs at once; every other slot waits 200 ms.
                    owner.handler.postDelayed(slot, if (index == 0) 0L else 200L)
                }
            }
            else -> {
                owner.hide()
            }
        }
    }
}
