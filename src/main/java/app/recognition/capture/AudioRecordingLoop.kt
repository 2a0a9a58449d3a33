/*
 * Records microphone audio as an extension on a flow collector, emitting one chunk per read while
 * the shared recording flag stays set. It sets that flag first and then creates a recorder. If no
 * recorder can be made, it clears the flag, cancels the collecting job, closes the activity and
 * shows an error snackbar on the main activity.
 */
package app.recognition.capture

import android.app.Activity
import android.os.Process
import atradio.app.R
import com.at.BaseApplication
import app.alerts.SnackbarHelper
import app.audio.util.DeviceHelper
import app.core.AppContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class AudioRecordingLoop(
    private val activity: Activity
) {

    suspend fun FlowCollector<AudioChunk>.recordAudio() {

        AppContext.isRecording = true

        val record = DeviceHelper.createAudioRecord()

        if (record == null) {
            AppContext.isRecording = false
            currentCoroutineContext()[Job]?.cancel()
            activity.finish()

            SnackbarHelper.showSnackbarResource(
                BaseApplication.mainActivity,
                R.string.music_recognition_mic_init_error,
                7000
            )

            return
        }

        // Each read fills at most 1920 bytes; sliceArray copies only the bytes read, so reusing
        // this buffer never changes chunks already emitted.
        val buffer = ByteArray(1920)

        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)

        record.startRecording()
        // The recorder is stopped and released once the collecting job ends, cancelled or not.
        currentCoroutineContext()[Job]?.invokeOnCompletion {
            record.stop()
            record.release()
        }

        // The loop ends when AppContext.isRecording becomes false or when the job is cancelled at
        // a suspension point.
        while (AppContext.isRecording) {

            val bytesRead = record.read(buffer, 0, buffer.size)

            emit(
                AudioChunk(
                    buffer = buffer.sliceArray(0 until bytesRead),
                    meaningfulLengthInBytes = bytesRead,
                    timestamp = System.currentTimeMillis()
                )
            )
            // delay is cancellable, so a cancelled collector leaves the loop here even while the
            // flag is still true.
            delay(10)
        }
    }
}
