/*
 * Wraps one call to the system ringtone setting for a given type and URI, optionally confirming
 * success with a toast.
 */
package app.media3

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import app.actions2.CrashReporter
import app.alerts.DialogHelper
import atradio.app.R

/**
 * Sets the default sound of the given ringtone type to a URI.
 */
class RingtoneSetter(
    private val context: Context,
    private val ringtoneType: Int,
    private val uri: Uri,
    private val showToast: Boolean
) {

    /**
     * Any exception, for example a missing permission to write settings, is reported without
     * crashing and an error dialog is shown instead of the toast.
     */
    fun setRingtone() {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, uri)
            if (showToast) {
                DialogHelper.postToastRes(context, R.string.set_successfully, 1)
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
            DialogHelper.showError()
        }
    }

}
