/*
 * Shows the main activity's controls when the activity exists and is neither destroyed nor
 * finishing.
 */
package app.actions2

import com.at.BaseApplication

class ActivityRefreshCoroutine {
    suspend fun run() {
        val backupDispatcher = BaseApplication.sharedState
        BaseApplication.mainActivity?.let { activity ->
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.showControls()
            }
        }
    }
}
