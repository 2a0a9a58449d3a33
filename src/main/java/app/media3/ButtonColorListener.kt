/*
 * Recolors the positive and negative buttons of a time picker dialog when it is shown.
 */
package app.media3

import android.app.TimePickerDialog
import android.content.DialogInterface

class ButtonColorListener(val dialog: TimePickerDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // Reads the dialog given to the constructor; onShow's own argument is ignored. toInt() is
        // needed because this hex literal is a Long.
        this@ButtonColorListener.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(0xFFFF5722.toInt())
        this@ButtonColorListener.dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(0xFFFF5722.toInt())
    }
}
