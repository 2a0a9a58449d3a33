/*
 * Fetches an OAuth token for the activity's account and, on success, refreshes the options menu on
 * the main thread. The activity's accessToken is cleared first, so a missing account or any caught
 * failure leaves it blank and ends the coroutine early. Each failure kind is handled on its own:
 * TLS handshake errors show a toast about the device date and time, recoverable auth errors launch
 * the consent intent, and the other caught errors go to CrashReporter.
 */
package app.actions2

import app.alerts.DialogHelper
import app.core.AppContext
import app.media3.MediaUtils
import app.media3.YoutubeConfig
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.UserRecoverableAuthException
import java.io.IOException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun googleTokenCoroutine(activity: MainActivity) {
    activity.accessToken = ""

    try {
        activity.accountName?.also { name ->
            val scope = YoutubeConfig.getAuthScope()
            // GoogleAuthUtil.getToken does blocking network I/O and must not be called on the main
            // thread.
            val code = GoogleAuthUtil.getToken(activity, name, scope)
            activity.accessToken = code
        }
    } catch (e: SSLHandshakeException) {
        // SSLHandshakeException extends IOException, so this clause must stay above the
        // IOException one to be reached.
        val context = AppContext.context
        val errorMessage =
            context?.getString(R.string.network_error_check_date_time) ?: ""
        DialogHelper.postToastMessage(context, errorMessage)
        BaseApplication.mainActivity?.also { a ->
            if (MediaUtils.isContextAlive(a)) {
                MediaUtils.postOnMainThread(a)
            }
        }

        CrashReporter.report(e, false)
    } catch (e: IOException) {
        if (BuildFlags.enabled) {
            e.message
        }
        CrashReporter.report(e, false)
    } catch (e: UserRecoverableAuthException) {

        // UserRecoverableAuthException extends GoogleAuthException, so it must be caught before
        // the generic GoogleAuthException clause.
        BaseApplication.mainActivity?.let { main ->
            if (!main.isDestroyed && !main.isFinishing) {

                val recover = e.intent

                if (recover != null) {
                    // The consent screen's result comes back to MainActivity under request code
                    // 25007.
                    main
                        .startActivityForResult(
                            recover,
                            25007
                        )
                }
            }
        }

    } catch (e: GoogleAuthException) {
        // Non-recoverable exception
        if (BuildFlags.enabled) {
            e.message
        }
        CrashReporter.report(e, false)
    } catch (e: VerifyError) {
        DialogHelper.showToastInTopActivity(R.string.error)
        CrashReporter.report(e, false)
    }

    // Blank covers a null account and every caught failure, so only a fetched token reaches the
    // menu refresh.
    if (activity.accessToken.isBlank()) {
        return
    }

    withContext(Dispatchers.Main) {

        invalidateMenuCoroutine(activity)

    }

}
