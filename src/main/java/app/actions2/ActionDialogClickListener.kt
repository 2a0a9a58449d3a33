/*
 * Dialog button listener whose behaviour depends on the action code: codes 0, 1 and 3 dismiss the
 * dialog before running the callback, while 2 and any other code run it and leave the dialog
 * showing.
 */
package app.actions2

import android.content.DialogInterface

class ActionDialogClickListener(
    private val callback: (() -> Unit)?,
    private val action: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, id: Int) {
        when (action) {
            0 -> {
                dialog!!.dismiss()

                // Only code 0 tolerates a null callback; every other branch throws through !! when
                // it is null.
                callback?.invoke()
            }

            1 -> {
                dialog!!.dismiss()
                callback!!()
            }

            2 ->
                callback!!()

            3 -> {
                dialog!!.dismiss()
                callback!!()
            }

            else ->
                callback!!()
        }
    }
}
