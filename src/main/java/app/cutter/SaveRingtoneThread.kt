/*
 * Writes the selected range of the sound file to a new file off the main thread, then sets it as
 * the device default for ringtoneType. It first tries MP3. On failure it deletes the partial file
 * and retries as WAV. If that also fails, it posts an alert chosen by the error message. On
 * success it posts a DispatchRunnable with the final path, then sets the default ringtone and
 * shows a toast while the main activity is alive.
 */
package app.cutter

import android.media.RingtoneManager
import android.net.Uri
import atradio.app.R
import app.actions2.CrashReporter
import app.audio.util.DeviceHelper
import app.media3.FileUtils
import app.ui4.DispatchRunnable
import app.alerts.DialogHelper
import com.at.BaseApplication
import com.at.components.cutter.MediaEditActivity
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.jvm.internal.Ref

class SaveRingtoneThread(private val ringtoneType: Int, private val activity: MediaEditActivity, private val startMs: Int, private val endMs: Int) : Thread() {

    override fun run() {
        with(activity) {

            // create the .mp3 output file
            var outPath = DeviceHelper.buildAtPlayerTag(ringtoneType,title,".mp3")
            var outFile = File(outPath)
            FileUtils.createFileIfMissing(outFile)

            // write the audio file

            try {
                // The last argument is a length, not an end: a range from 2000 to 17000 writes
                // 15000.
                soundFile?.writeFile(outFile, startMs, endMs - startMs)
            } catch (e: Exception) {
                // drop the partial file and fall back to a .wav file
                if (outFile.exists()) {
                    outFile.delete()
                }
                val sw = StringWriter()
                e.printStackTrace(PrintWriter(sw))

                // create the .wav output file
                outPath = DeviceHelper.buildAtPlayerTag(ringtoneType,title,".wav")

                // With no WAV path, it posts error action 5 and stops.
                if(outPath==null){
                    val runnable: Runnable = MediaEditRunnable(this, 5)
                    handler?.post(runnable)
                    return
                }
                outFile = File(outPath)
                try {
                    // write the audio file
                    soundFile?.writeWavFile(outFile, startMs, endMs - startMs)
                } catch (e: Exception) {
                    // report the error and exit
                    progressDialog?.dismiss()
                    if (outFile.exists()) {
                        outFile.delete()
                    }

                    infoContent = e.toString()
                    // MediaEditRunnable has no case for 6, so this shows infoContent through its
                    // default branch.
                    runOnUiThread(MediaEditRunnable(activity, 6))
                    // Only the exact message "No space left on device" picks the no-space text.
                    // Any other message uses the generic write error.
                    val messageResourceId = if (e.message != null && e.message == "No space left on device") {
                        resources.getText(R.string.no_space_error)
                    } else {
                        resources.getText(R.string.write_error)
                    }
                    val runnable = Runnable {showFinalAlert(e, messageResourceId) }
                    handler?.post(runnable)
                    return
                }
            }

            progressDialog?.dismiss()
            // outPath is the WAV path whenever the fallback ran.
            handler?.post(DispatchRunnable(ringtoneType, 5, Ref.ObjectRef<String>().also { it.element = outPath }))
            BaseApplication.mainActivity?.apply {
                // Because apply is inline, this return exits run itself and skips setting the
                // ringtone.
                if(isDestroyed || isFinishing)
                    return
                val newUri = Uri.fromFile(outFile)
                try {
                    // Any failure to set the default is reported and shown as a generic error,
                    // after the file has already been written.
                    RingtoneManager.setActualDefaultRingtoneUri(
                            this@apply,
                            ringtoneType,
                            newUri
                    )
                    DialogHelper.postToastRes(this,R.string.set_successfully, 1)
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                    DialogHelper.showError()
                }
            }
        }
    }
}
