/*
 * Cycles status hints on the recognition screen. Each run sets the status text for its step and,
 * for steps 0 to 3, posts a new runnable for the next step on the activity's main handler after
 * 4000 ms. Starting at step 0 shows five messages four seconds apart; step 4 or higher shows the
 * last message and posts nothing, which ends the chain.
 */
package app.recognition.capture

import android.widget.TextView
import atradio.app.R
import com.at.recognition.ShazamActivity

class HintRunnable(
    private val activity: ShazamActivity,
    private val step: Int
) : Runnable {

    override fun run() {
        when (step) {
            0 -> {
                (activity.binding.msStatus).text = activity.getString(R.string.please_wait)
                activity.mainHandler.postDelayed(HintRunnable(activity, 1), 4000)
            }

            1 -> {
                (activity.binding.msStatus).text = activity.getString(R.string.searching)
                activity.mainHandler.postDelayed(HintRunnable(activity, 2), 4000)
            }

            2 -> {
                (activity.binding.msStatus).text = activity.getString(R.string.expanding_search)
                activity.mainHandler.postDelayed(HintRunnable(activity, 3), 4000)
            }

            3 -> {
                (activity.binding.msStatus).text = activity.getString(R.string.this_is_tough)
                activity.mainHandler.postDelayed(HintRunnable(activity, 4), 4000)
            }

            else -> {
                (activity.binding.msStatus).text = activity.getString(R.string.last_try)
            }
        }
    }
}
