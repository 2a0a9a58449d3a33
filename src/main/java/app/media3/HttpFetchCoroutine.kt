/*
 * Downloads a URL's body as a string through the OkHttp client that NetworkHelper picks for that
 * URL, and can add a user-agent interceptor first. Every failure path returns an empty string.
 * Failures are reported to CrashReporter, and SSL handshake errors also show a toast.
 */
package app.media3

import android.content.Context
import app.core.AppContext
import atradio.app.R
import com.at.BaseApplication
import app.media3.SecureUtils.closeQuietly
import okhttp3.Request
import okhttp3.Response
import javax.net.ssl.SSLHandshakeException
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.alerts.DialogHelper

class HttpFetchCoroutine(
    private val url: String,
    private val request: Request?,
    private val client: NetworkHelper,
    private val useAuth: Boolean,
    private val context: Context?
) {
    suspend fun fetch(): String {
        var result = ""
        var response: Response? = null

        // An empty URL returns "" before any client is looked up.
        if (url.isEmpty()) return result

        val okHttpClient = client.clientFor(url)

        try {
            // Create request if not provided
            val req = request ?: Request.Builder().url(url).build()

            // Add the user agent interceptor if requested
            val authenticatedClient = if (useAuth) {
                // newBuilder makes a copy that shares the base client's pool and settings, so the
                // interceptor applies only to this call and the shared client stays unchanged.
                okHttpClient.newBuilder().addInterceptor(UserAgentInterceptor(YoutubeConfig.userAgent)).build()
            } else {
                okHttpClient
            }

            // Execute request
            response = authenticatedClient.newCall(req).execute()

            val body = response.body

            // Only status 200 reads the body, so any other code, including other 2xx codes such as
            // 204, yields "".
            result = if (response.code == 200) {
                try {
                    body!!.string()
                } catch (e: OutOfMemoryError) {
                    Analytics.logEvent("out_of_memory_request")
                    CrashReporter.report(e, false)
                    ""
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                    ""
                }
            } else ""
        } catch (e: SSLHandshakeException) {
            // With no app context the toast text falls back to "".
            val appContext = AppContext.context
            val errorMessage = appContext?.getString(R.string.network_error_check_date_time) ?: ""
            DialogHelper.postToastMessage(appContext, errorMessage)

            BaseApplication.mainActivity?.let { mainActivity ->
                if (MediaUtils.isContextAlive(mainActivity)) {
                    MediaUtils.postOnMainThread(mainActivity)
                }
            }
            CrashReporter.report(e, false)
        } catch (e: Exception) {
            // postOnMainThread runs only when a context was given and the network check reports no
            // connection; the exception is reported either way.
            if (context != null && !MediaUtils.isNetworkAvailable(context, false)) {
                MediaUtils.postOnMainThread(context)
            }

            CrashReporter.report(e, false)
        } finally {
            // The body is closed on every path where a response exists, including non-200 codes
            // and read failures.
            response?.let { closeQuietly(it.body) }
        }

        return result
    }
}
