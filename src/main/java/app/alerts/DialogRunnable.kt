package app.alerts

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.media3.MediaUtils
import atradio.app.R

/**
 * Shows the message [messageRes] in a dialog with an OK button; [cancelable] lets back and outside
 * taps close it. [kind] 0 is the only kind. Nothing shows for a missing or closing context.
 */
class DialogRunnable(val messageRes: Int, val kind: Int, val context: Context?, val cancelable: Boolean) : Runnable {

    override fun run() {
        val ctx = context ?: return
        if (!MediaUtils.isContextAlive(ctx)) return
        val dialog = AlertDialog.Builder(ctx, DialogHelper.DIALOG_THEME)
            .setMessage(messageRes)
            .setPositiveButton(R.string.ok, null)
            .setCancelable(cancelable)
            .create()
        DialogHelper.showDialogSafely(ctx, dialog)
    }
}
