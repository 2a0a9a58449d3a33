/*
 * Decodes the activity's file on a background thread, reporting progress to the listener, then
 * builds an AudioPlayer. On failure it dismisses the progress dialog, then posts an error dialog,
 * a refresh pause and delayed teardown to the activity's handler. On success it posts
 * MediaEditRunnable action 4 to set up the waveform. If loadingKeepGoing was cleared by
 * ProgressCancelListener, it finishes the activity instead.
 */
package app.cutter

import atradio.app.R
import app.actions2.CrashReporter
import com.at.components.cutter.MediaEditActivity
import java.util.Locale

class LoadSoundFileThread(private val activity: MediaEditActivity, private val listener: SoundFile.ProgressListener) : Thread() {
    override fun run() {
        with(activity) {

            // Load the sound file in a background thread
            try {
                soundFile = SoundFile.create(file!!.absolutePath, listener)
                // When create returns null, the message appends the lowercased extension. For
                // example "Song.MP3" gives the error text plus " mp3", and a name without a dot
                // gets the error text alone.
                if (soundFile == null) {
                    progressDialog?.dismiss()
                    val name = file!!.name
                    val components: Array<String>? =
                        name.lowercase(Locale.getDefault()).split(".").toTypedArray()
                    val err: String? = if (components!!.size < 2) {
                        resources.getString(R.string.error)
                    } else {
                        resources.getString(R.string.error) + " " + components[components.size - 1]
                    }
                    // Dialog work is posted to the handler because this thread is not the UI
                    // thread.
                    val runnable = Runnable{with(activity){
                        showErrorDialog(err)
                        pauseRefreshThread()
                        delayBeforeDestroy()
                    }}
                    handler?.post(runnable)
                    return
                }
                player = AudioPlayer(soundFile!!)
            } catch (e: Exception) {
                CrashReporter.report(e, false)
                progressDialog?.dismiss()
                infoContent = e.toString()
                // Action 3 copies infoContent into infoText on the UI thread.
                runOnUiThread(MediaEditRunnable(activity, 3))
                val runnable = Runnable {
                    with(activity) {
                        showFinalAlert(e, resources.getText(R.string.error))
                        pauseRefreshThread()
                        delayBeforeDestroy()
                    }
                }
                handler?.post(runnable)
                return
            }
            progressDialog?.dismiss()
            // ProgressCancelListener sets loadingKeepGoing to false and finishActivity to true
            // when the user cancels loading.
            if (loadingKeepGoing) {
                val runnable = MediaEditRunnable(activity, 4)
                handler?.post(runnable)
            } else if (finishActivity) {
                finish()
            }
        }
    }
}
