/*
 * Collects exception details and reports throwables, sending them to Firebase Crashlytics only
 * when asked. Under a developer build flag it also shows the stack trace as a toast and keeps it
 * in lastMessage. buildErrorDetails produces the key/value rows that report can attach as custom
 * keys, and handleNetworkError wraps reporting for TLS handshake failures.
 */
package app.actions2

import atradio.app.R
import com.at.BaseApplication
import app.alerts.DialogHelper
import app.core.AppContext
import app.media3.MediaUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.net.ssl.SSLHandshakeException

object CrashReporter {
    @JvmStatic
    var lastMessage: String = ""
        private set

    @JvmStatic
    fun buildErrorDetails(exception: Exception, includeCause: Boolean): Array<Array<String>> {
        var details: Array<Array<String>> = arrayOf(
            arrayOf("message", exception.message.orEmpty()),
            arrayOf("stacktrace", exception.stackTraceToString()),
            arrayOf("string", exception.toString())
        )
        if (includeCause) {
            var cause: Throwable? = exception.cause
            while (cause != null) {
                details = details.plus(arrayOf("cause", cause.stackTraceToString()))
                cause = cause.cause
            }
        }
        return details
    }

    @JvmStatic
    @JvmOverloads
    fun report(t: Throwable, persistRemotely: Boolean = false, details: Array<Array<String>> = arrayOf()) {
        if (persistRemotely) {
            // Custom keys are set only when the first row is non-empty. Each row is read as a key
            // at index 0 and a value at index 1.
            if (details.isNotEmpty() && details[0].isNotEmpty()) {
                for (pair in details) {
                    FirebaseCrashlytics.getInstance().setCustomKey(pair[0], pair[1])
                }
            }
            FirebaseCrashlytics.getInstance().recordException(t)
        }
        if (BuildFlags.devReportExceptionToast) {
            val stacktrace = t.stackTrace
            // Stack trace joined into a single line with escaped line breaks
            val sb = StringBuilder()
            sb.append("")
            var linePos = 0
            for (line in stacktrace) {
                linePos++
                if (linePos > 1) {
                    sb.append("\\n")
                }
                sb.append(line.toString())
            }
            sb.append("")
            // A null message becomes the text null, so a trace with frames a and b yields "null:
            // a\nb", where \n is a literal backslash-n.
            lastMessage = t.message + ": " + sb.toString()
            DialogHelper.postToastMessage(AppContext.context, lastMessage)
        }
    }

    @JvmStatic
    fun reportWithoutValues(t: Throwable) {
        report(t, false, arrayOf())
    }

    fun handleNetworkError(exception: SSLHandshakeException) {
        val context = AppContext.context
        val msg = context?.getString(R.string.network_error_check_date_time).orEmpty()
        DialogHelper.postToastMessage(context, msg)
        val activity = BaseApplication.mainActivity
        if (activity != null) {
            if (MediaUtils.isContextAlive(activity)) {
                MediaUtils.postOnMainThread(activity)
            }
        }
        // This passes persistRemotely as false, so the exception reaches only the developer toast
        // path.
        reportWithoutValues(exception)
    }
}
