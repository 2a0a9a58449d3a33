package app.cutter

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts the app's launcher activity again on a task of its own; with finish, this context's
 * activity is closed.
 */
fun Context.startAppWithHook(finish: Boolean) {
    val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
    if (finish && this is Activity) {
        finish()
    }
}
