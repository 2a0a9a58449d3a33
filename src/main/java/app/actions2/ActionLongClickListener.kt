/*
 * Handles long presses in two ways, chosen by the action code. Code 0 pauses playback on a
 * `MainActivity` target. Any other code treats the target as an `ItemClickSupport` and passes the
 * pressed view's adapter position to its long-click listener.
 */
package app.actions2

import android.view.View
import com.at.MainActivity
import app.alerts.ItemClickSupport

class ActionLongClickListener(
    private val target: Any,
    private val action: Int
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        return when (action) {
            0 -> {
                val mainActivity = target as MainActivity
                val startIndex = MainActivity.isCreated
                // Returns false after pausing, so the long press is not reported as consumed.
                mainActivity.pausePlayback()
                false
            }
            else -> {
                val imageView = target as ItemClickSupport
                if (imageView.longClickListener == null) return false
                // With no listener or no `RecyclerView`, the press is not consumed. Otherwise the
                // listener's own result decides.
                val recyclerView = imageView.recyclerView ?: return false
                val adapterPosition = recyclerView.getChildViewHolder(view).adapterPosition
                val listener = imageView.longClickListener
                if (listener != null) {
                    listener.invoke(recyclerView, adapterPosition, view)
                } else {
                    false
                }
            }
        }
    }
}
