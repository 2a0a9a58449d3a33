/*
 * Shows the queue as a browse fragment in the controls layout, once. A weak reference in
 * activityRef marks it as shown, and the task does nothing when Options.queue is off or a
 * reference already exists.
 */
package app.actions2

import android.view.View
import com.at.MainActivity
import com.at.components.options.Options
import java.lang.ref.WeakReference

class ShowQueueFragmentTask(private val activity2: MainActivity, private val position: Long) {
    suspend fun run() {
        if (Options.queue) {
            if (activity2.activityRef == null) {
                val fm = activity2.supportFragmentManager
                var ft = fm.beginTransaction()
                val queue = activity2.createBrowseFragment()
                // The reference is stored before the transaction and cleared again when no
                // container id exists, so a later run can try again.
                activity2.activityRef = WeakReference(queue)
                queue.scrollToTop = true
                queue.adapter.current.position = position
                queue.adapter.mode = 7
                queue.adapter.isQueueMode = true
                queue.adapter.isDraggable = true
                // The drag handles need the list's drag helper, as on the queue page.
                queue.adapter.snapEnabled = true
                queue.adapter.isRemovable = true
                var viewId = if (activity2.controlsLayout != null) activity2.controlsLayout!!.id else View.NO_ID
                if (viewId != View.NO_ID) {
                    ft.replace(viewId, queue, "fragmentQueue")
                    // commitAllowingStateLoss lets the commit go ahead even after the activity's
                    // state has been saved.
                    ft.commitAllowingStateLoss()
                } else {
                    activity2.activityRef = null
                }
            }
        }
    }
}
