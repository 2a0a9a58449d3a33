/*
 * Cancel listener that runs the callback; only action 0 allows a null callback, and any other code
 * throws on null through !!.
 */
package app.actions2

import android.content.DialogInterface

class CancelDialogListener(
    private val callback: (() -> Unit)?,
    private val action: Int,
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        when (action) {
            0 -> callback?.invoke()

            else -> {
                callback!!()
            }
        }
    }
}
