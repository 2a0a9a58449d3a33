/*
 * Runs one-shot recognition as a coroutine block. If RECORD_AUDIO is granted, it records a PCM
 * buffer through DeviceHelper and hands it to JalviToRecognizer.recognize. Without the permission,
 * it does nothing.
 */
package app.recognition.capture

import com.at.recognition.ShazamActivity
import kotlinx.coroutines.CoroutineScope
import java.util.Locale
import app.actions2.CrashReporter
import app.media3.PermissionHelper.hasPermissions
import jalvito.match.SessionCatalog
import app.audio.util.DeviceHelper

// Checks the audio permission, records a PCM buffer and recognizes it.
class RequestAudioPermissionLambda(
    private val activity: ShazamActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val catalog = SessionCatalog(JalviToRecognizer, Locale.getDefault())
        try {
            if (hasPermissions(activity, arrayOf("android.permission.RECORD_AUDIO"))) {
                val (buffer, length) = DeviceHelper.recordPcmBuffer(catalog)
                JalviToRecognizer.recognize(activity, catalog, buffer, length)
            }
        } catch (e: SecurityException) {
            // A SecurityException from recording or matching is reported and swallowed, so the
            // coroutine ends normally.
            CrashReporter.report(e, false)
        }
    }
}
