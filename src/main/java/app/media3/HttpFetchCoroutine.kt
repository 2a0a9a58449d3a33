package app.media3

import android.content.Context
import app.core.AppContext
import atradio.app.R
import com.at.BaseApplication
import ih.e0
import ih.g0_2
import ih.h0_2
import ih.l0_2
import javax.net.ssl.SSLHandshakeException
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.alerts.DialogHelper

class HttpFetchCoroutine(
    private val url: String,
    private val request: h0_2?,
    private val client: NetworkHelper,
    private val useAuth: Boolean,
    private val context: Context?
) {
    suspend fun fetch(): String {
        var result = ""
        var response: l0_2? = null

        // An empty URL returns the empty string before any client is looked up.
        if (url.isEmpty()) return result

        val okHttpClient = client.clientFor(url)

        try {
            // Create request if not provided
            val req = request ?: h0_2(g0_2().apply {
                f(url)
            })

            // Add the user agent interceptor if requested
            val authenticatedClient = if (useAuth) {
                e0(okHttpClient.a().apply {
                    d.add(UserAgentInterceptor(YoutubeConfig.userAgent))
                })
            } else {
                okHttpClient
            }

            // Execute request
            response = authenticatedClient.b(req).f()

            val body = response.g

            // Only status 200 reads the body; every other status yields an empty string.
            result = if (response.d == 200) {
                try {
                    body.k()
                } catch (e: OutOfMemoryError) {
                    // A body too large to hold is logged and reported, and the result stays empty.
                    Analytics.logEvent("out_of_memory_request")
                    CrashReporter.report(e, false)
                    ""
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                    ""
                }
            } else ""
        } catch (e: SSLHandshakeException) {
            // On a handshake failure the user sees the date-and-time message, and the result stays
            // empty.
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
            // The network check runs only when a context was given; the error is reported either
            // way.
            if (context != null && !MediaUtils.isNetworkAvailable(context, false)) {
                MediaUtils.postOnMainThread(context)
            }

            CrashReporter.report(e, false)
        } finally {
            // Response stays null if the call itself threw, so only a received body is closed.
            response?.let { SecureUtils.closeQuietly(it.g) }
        }

        return result
    }
}
