/*
 * Shows DialogHelper's posted resource toasts on the main handler. Type 0 skips a context that is,
 * or directly wraps, a destroyed or finishing activity; otherwise it cancels the previous toast
 * and stores the new one in DialogHelper.currentToast. Any other type goes to showCenteredToast.
 * With type 0, a null context shows nothing.
 */
package app.alerts

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast

class ToastRunnable(val context: Context?, val messageRes: Int, val duration: Int, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> context?.let {
                    if (it is Activity) {
                        if (it.isDestroyed || it.isFinishing) return
                    } else if (it is ContextWrapper) {
                        val base = it.baseContext
                        if (base is Activity && (base.isDestroyed || base.isFinishing)) return
                    }

                    DialogHelper.cancelToast()
                    DialogHelper.currentToast = Toast.makeText(it, messageRes, duration)
                    DialogHelper.currentToast?.show()
                }

            else -> {
                DialogHelper.showCenteredToast(context!!, messageRes, duration)
            }
        }
    }
}
