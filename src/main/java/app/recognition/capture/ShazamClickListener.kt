/*
 * Handles clicks on the recognition screen: type 0 closes the activity, and any other type clears
 * the not-found state, starts listening again and posts the view's animation runnable if the view
 * exists.
 */
package app.recognition.capture

import android.view.View
import com.at.recognition.ShazamActivity

class ShazamClickListener(
    private val activity: ShazamActivity,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {

            0 -> {
                activity.finish()
            }

            else -> {
                activity.updateNotFoundState(false)
                activity.startListening()

                activity.recognitionView?.let {
                    it.animationHandler.post(it.animationRunnable)
                }
            }
        }
    }
}
