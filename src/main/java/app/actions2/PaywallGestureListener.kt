/*
 * Drives paywall touches: onDown fires on every touch, sets weekly selection from kind, refreshes
 * selector styles and starts a purchase. Kind 0 clears weeklySelected, and any other kind sets it.
 * A long press or double tap starts a purchase again after the down has already done so.
 */
package app.actions2

import android.view.GestureDetector
import android.view.MotionEvent
import com.at.PaywallActivity

class PaywallGestureListener(
    private val activity: PaywallActivity,
    private val kind: Int
) : GestureDetector.SimpleOnGestureListener() {

    override fun onLongPress(event: MotionEvent) {
        activity.startPurchase()
        super.onLongPress(event)
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        activity.startPurchase()
        return true
    }

    override fun onDown(event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                activity.weeklySelected = false
            }

            else -> {
                activity.weeklySelected = true
            }
        }
        activity.updateSelectorStyles()
        activity.startPurchase()
        return true
    }

    /**
     * Returning true consumes the double-tap event stream.
     */
    override fun onDoubleTapEvent(event: MotionEvent): Boolean {
        return true
    }
}
