/*
 * Listens for the close-system-dialogs broadcast and, when its reason extra equals the recent-apps
 * value, asks the main activity to enter picture-in-picture mode.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.at.BaseApplication

class SystemDialogReceiver : BroadcastReceiver() {

    val recentAppsValue = "recentapps"
    val reasonKey = "reason"

    override fun onReceive(context: Context?, intent: Intent) {
        val sharedState = BaseApplication.sharedState
        val mainActivity = BaseApplication.mainActivity

        // Act only for a live activity in the foreground; destroyed, finishing or background
        // activities are ignored.
        if (mainActivity != null && !(mainActivity.isDestroyed || mainActivity.isFinishing) && mainActivity.isInForeground) {
            val action = intent.action
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, ignoreCase = false)) {
                val reason = intent.getStringExtra(reasonKey)

                // A missing reason extra is skipped, and the reason must match exactly, case
                // included.
                if (reason != null) {
                    if (reason == recentAppsValue) {
                        mainActivity.enterPipMode2()
                    }
                }
            }
        }
    }
}
