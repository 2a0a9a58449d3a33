/*
 * Passes each touch event on a view to a gesture detector whose mode-0 listener targets this
 * handler. It returns false, so this listener never consumes the touch.
 */
package app.alerts

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

abstract class TouchGestureHandler(context: Context) : View.OnTouchListener {

    val gestureDetector: GestureDetector = GestureDetector(context, SwipeGestureListener(this, 0))

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return false
    }
}
