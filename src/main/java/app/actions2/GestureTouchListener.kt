/*
 * Forwards every touch on the view to the given GestureDetector and returns the detector's result
 * as whether the touch was consumed.
 */
package app.actions2

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureTouchListener(private val detector: GestureDetector, val kind: Int) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Both branches do the same thing, so kind does not change the result.
        when (kind) {
            0 -> {
                return detector.onTouchEvent(event)
            }
            else -> {
                return detector.onTouchEvent(event) // Pass the event to the gesture detector

            }
        }
    }
}
