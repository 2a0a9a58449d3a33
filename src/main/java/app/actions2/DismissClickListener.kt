package app.actions2

import android.content.DialogInterface

/**
 * Closes the dialog whose button was pressed. [kind] tells the dialogs apart (3 the web page's
 * close button, 4 the input dialog's positive button before its own handler is set); every kind
 * dismisses.
 */
class DismissClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
