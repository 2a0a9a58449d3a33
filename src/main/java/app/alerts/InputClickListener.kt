/*
 * Checks a dialog's text when its button is clicked. Text shorter than minLength or longer than
 * maxLength shows a long toast and leaves the dialog open. Both bounds are inclusive, so with 4
 * and 255 "abc" is rejected and "abcd" accepted. Valid text dismisses the dialog before callback
 * runs. Null text does nothing.
 */
package app.alerts

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import atradio.app.R

class InputClickListener(
        val input: EditText,
        val minLength: Int,
        val context: Context,
        val maxLength: Int,
        val dialog: AlertDialog,
        val callback: (String) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val text = input.text
        if (text != null) {
            val textStr = text.toString()
            when {
                textStr.length < minLength -> DialogHelper.postToastRes(context, R.string.text_too_short, Toast.LENGTH_LONG)
                textStr.length > maxLength -> DialogHelper.postToastRes(context, R.string.string_too_long, Toast.LENGTH_LONG)
                else -> {
                    dialog.dismiss()
                    callback(textStr)
                }
            }
        }
    }
}
