package app.alerts

import android.content.Context
import android.widget.TextView
import android.widget.Toast

/**
 * Shows [message] as a long toast and replaces any toast on screen. Kind 0 sets the text
 * appearance [textStyleRes] where the toast has a text view; kind 1 shows the plain toast.
 */
class ToastStringRunnable(val context: Context?, val textStyleRes: Int, val message: String, val kind: Int) : Runnable {

    @Suppress("DEPRECATION")
    override fun run() {
        val ctx = context ?: return
        DialogHelper.cancelToast()
        val toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG)
        if (kind == 0) {
            toast.view?.findViewById<TextView>(android.R.id.message)?.setTextAppearance(textStyleRes)
        }
        DialogHelper.currentToast = toast
        toast.show()
    }
}
