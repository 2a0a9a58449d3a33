/*
 * Downloads one playlist page for PlaylistImporter, parses it into tracks and passes them to
 * PlaylistImporter.onPageLoaded, which decides whether to fetch more. On a failure the import ends
 * instead: timeoutTask is removed, the progress dialog is dismissed and a toast is posted, and the
 * importer's callback is never called.
 */
package app.dialog.playlist

import app.actions2.CrashReporter
import app.alerts.DialogHelper
import app.feed2.PlaylistParser
import app.media3.MediaUtils
import app.media3.SecureUtils
import app.media3.dismissSafely
import app.themes.ServiceLocator
import app.text.StringUtils
import atradio.app.R
import com.at.BaseApplication
import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

class PlaylistPageFetch(val url: String, val accessToken: String, val importer: PlaylistImporter) {
    suspend fun load() {
        val mainActivity = BaseApplication.mainActivity ?: return
        val builder = Request.Builder().url(url)
        // The bearer and app identity headers are sent only when a token is given; otherwise the
        // request goes out without them.
        if (!StringUtils.isEmpty(accessToken)) {
            builder.header("Authorization", "Bearer $accessToken")
            builder.header("X-Android-Cert", MediaUtils.getSignatureFingerprint(mainActivity))
            builder.header("X-Android-Package", BaseApplication.mainActivity?.packageName.orEmpty())
        }

        val request = builder.build()
        val context = importer.context
        var errorMessage = ""
        var json = ""
        var response: Response? = null
        try {
            response = ServiceLocator.networkHelper().fetchResponse(context, url, false, request)
            val code = response?.code ?: -1
            if (code != 200) {
                val activity = BaseApplication.mainActivity
                // A failure other than 404, while no auth is running, is taken as a stale token: a
                // new one is requested and this import stops with an empty toast.
                if (code != 404 && activity != null && !activity.authInProgress) {
                    activity.fetchAuthToken()
                    importer.handler.removeCallbacks(importer.timeoutTask)
                    dismissSafely(importer.progressDialog)
                    DialogHelper.postToastMessage(context, "")
                    SecureUtils.closeQuietly(response?.body)
                    return
                }

                // For example, a 500 gives the server_error text followed by " 500"; because
                // errorMessage is now set, the body is not read.
                errorMessage = context.getString(R.string.server_error) + " " + code
            }

            if (response?.body == null) {
                errorMessage = context.getString(R.string.no_response_from_server)
            }

            if (errorMessage.isEmpty()) {
                json = MediaUtils.readText(response?.body?.byteStream())
            }

            SecureUtils.closeQuietly(response?.body)
        } catch (e: IOException) {
            errorMessage = context.getString(R.string.msg_no_connection_go_to_offline_tab)
            SecureUtils.closeQuietly(response?.body)
        } catch (e: Throwable) {
            SecureUtils.closeQuietly(response?.body)
            throw e
        }

        // An empty json means either an error above or a 200 with no text. Only the first case
        // returns here; the second posts an empty toast and goes on to parsing.
        if (StringUtils.isEmpty(json)) {
            importer.handler.removeCallbacks(importer.timeoutTask)
            dismissSafely(importer.progressDialog)
            DialogHelper.postToastMessage(context, errorMessage)
            if (errorMessage.isNotEmpty()) return
        }

        try {
            val pageRequest = PlaylistParser()
            // The token is cleared before parsing and read afterwards, so the next page depends
            // only on what parseItems leaves in it.
            pageRequest.nextPageToken = ""
            val playlistItems = pageRequest.parseItems(json)
            for (playlistItem in playlistItems) {
                playlistItem.durationText = "-1"
            }
            PlaylistImporter.onPageLoaded(importer, playlistItems, pageRequest.nextPageToken)
        } catch (e: JSONException) {
            // A malformed page ends the import, and the toast shows invalid_response plus the
            // exception text.
            CrashReporter.report(e, false)
            val message = context.getString(R.string.invalid_response) + " " + e.message
            importer.handler.removeCallbacks(importer.timeoutTask)
            dismissSafely(importer.progressDialog)
            DialogHelper.postToastMessage(context, message)
        }
    }
}
