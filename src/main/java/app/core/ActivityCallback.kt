package app.core

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.actions.ActionRunnable

/**
 * A callback run for [activity]; [kind] picks what it does.
 */
class ActivityCallback(
    private val activity: Activity,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // An item of the lyrics web view's selection menu was clicked. Its "Import lyrics"
            // item is the web view's copy action, so the clipboard is imported once the copy has
            // run.
            4 -> Handler(Looper.getMainLooper()).post(ActionRunnable(activity, 1))
        }
    }
}
