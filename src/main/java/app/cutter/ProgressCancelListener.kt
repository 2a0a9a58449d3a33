/*
 * Cancelling the loading dialog clears loadingKeepGoing and sets finishActivity, so
 * LoadSoundFileThread finishes the activity after decoding instead of showing the waveform.
 */
package app.cutter

import android.app.ProgressDialog
import android.content.DialogInterface
import com.at.components.cutter.MediaEditActivity

class ProgressCancelListener(private val activity: MediaEditActivity, progressDialog: ProgressDialog) : DialogInterface.OnCancelListener {
    val progressDialog: ProgressDialog

    override fun onCancel(dialog: DialogInterface) {
        with(activity) {
            loadingKeepGoing = false
            finishActivity = true
        }
        progressDialog.dismiss()
        progressDialog.cancel()
    }

    init {
        this.progressDialog = progressDialog
    }
}
