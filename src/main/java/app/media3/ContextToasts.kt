package app.media3

import android.content.Context
import app.alerts.DialogHelper

/** Shows the string [messageRes] in a short toast. */
fun Context.toast(messageRes: Int) {
    DialogHelper.showToast(this, messageRes)
}
