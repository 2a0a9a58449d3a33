package app.media3

import android.app.Activity
import app.alerts.DialogHelper
import com.at.BaseApplication

/** The activity in front: the main activity while it is alive, else none. */
fun BaseApplication.Companion.currentActivity(): Activity? =
    mainActivity?.takeIf { !it.isDestroyed && !it.isFinishing }

/** Shows the string [messageRes] over whatever screen is in front ([DialogHelper.showToastInTopActivity]). */
fun DialogHelper.showGlobalToast(messageRes: Int) {
    showToastInTopActivity(messageRes)
}
