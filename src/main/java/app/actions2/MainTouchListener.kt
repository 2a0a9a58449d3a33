/*
 * Forwards each touch event to the activity's pager. Both action branches return false, so the
 * touch is not consumed and the view's normal handling continues.
 */
package app.actions2

import android.view.MotionEvent
import android.view.View
import com.at.MainActivity

class MainTouchListener(private val activity: MainActivity, private val action: Int) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (action) {
            0 -> {
                activity.dispatchTouchToPager(event)
                return false
            }
            else -> {
                activity.dispatchTouchToPager(event)
                return false
            }
        }
    }
}
