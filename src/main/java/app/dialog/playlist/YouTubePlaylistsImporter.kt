/*
 * Loads the user's own YouTube playlists page by page and returns them through a
 * ListResultCallback. The list is cached in BaseApplication.pendingMap under cacheKey, which is
 * also sent as the bearer token. loadPage answers from that cache when it can; otherwise it
 * launches fetch on a Dispatchers.IO coroutine, first against the channels endpoint and then
 * against the playlists endpoint. fetch parses each response and calls onPageLoaded, which adds
 * the items and then switches from channels to playlists, follows the next-page token, or
 * finishes. A progress dialog appears only if loading lasts past one second.
 */
package app.dialog.playlist

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.actions2.ListResultCallback
import app.alerts.DialogHelper
import app.media3.MediaUtils
import app.media3.ResourceKeys
import app.media3.ResultCallback
import app.media3.YoutubeConfig
import app.themes.ServiceLocator
import app.playlist.Playlist
import app.text.StringUtils
import app.util.AppHelpers
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.google.android.exoplayer2.util.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

class YouTubePlaylistsImporter(activity: MainActivity, val cacheKey: String,
                               listCallback: ListResultCallback) {
    val context: Context = activity
    val callback: ResultCallback = listCallback
    var progressDialog: ProgressDialog? = null
    val items = ArrayList<Playlist>()
    val handler = android.os.Handler(Looper.getMainLooper())
    var pageToken = ""
    @Volatile
    var useChannels = true
    /**
     * Set by fetch and shown through showError. It is cleared after a token refresh and left
     * unchanged on a missing response, so the toast can then be empty.
     */
    var errorMessage = ""

    // This Runnable will show the progress dialog after a 1-second delay.
    var delayedRunnable: Runnable? = Runnable {
        // When the player is not visible no dialog is shown, and progressDialog stays null for the
        // whole load.
        if (MediaUtils.isPlayerVisible()) {
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true)
        }
    }

    init {
        handler.postDelayed(delayedRunnable!!, 1000)
    }

    /**
     * Meant to run once per load: it nulls delayedRunnable, which the !! needs to be non-null.
     * When the window is gone, the dialog is left alone.
     */
    fun dismissDialog() {
        handler.removeCallbacks(delayedRunnable!!) // Removes the pending runnable if not executed yet.
        delayedRunnable = null

        val ctx = context
        // Skip when the hosting activity is already finishing or destroyed.
        if (ctx is Activity) {
            if (ctx.isDestroyed || ctx.isFinishing) return
        } else if (ctx is ContextWrapper) {
            val base = ctx.baseContext
            if (base is Activity && (base.isDestroyed || base.isFinishing)) return
        }

        progressDialog?.dismiss()
    }

    /**
     * Does nothing when the activity is gone: the dialog is not dismissed and no toast is posted.
     */
    fun showError(errorMessage: String) {
        val ctx = context
        if (ctx is Activity) {
            if (ctx.isDestroyed || ctx.isFinishing) return
        } else if (ctx is ContextWrapper) {
            val base = ctx.baseContext
            if (base is Activity && (base.isDestroyed || base.isFinishing)) return
        }

        dismissDialog()
        DialogHelper.postToastMessage(context, errorMessage)
    }

    private suspend fun fetch(url: String) {
        val requestBuilder = Request.Builder().url(url)
        requestBuilder.header("Authorization", "Bearer $cacheKey")
        requestBuilder.header("X-Android-Cert", MediaUtils.getSignatureFingerprint(BaseApplication.mainActivity as Context))
        requestBuilder.header("X-Android-Package", BaseApplication.mainActivity?.packageName.orEmpty())
        val request = requestBuilder.build()
        var responseBody: String? = null

        var response: Response? = null
        try {
            response = ServiceLocator.networkHelper().fetchResponse(context, url, false, request)
            val body = response?.body

            if (response == null || body == null) {
                // This branch only posts a toast; errorMessage is left as it was, and the null
                // responseBody below then calls showError with it as well.
                DialogHelper.postToastRes(context, R.string.no_response_from_server, Toast.LENGTH_LONG)
            } else {
                val code = response.code
                if (code != 200) {
                    val mainActivity = BaseApplication.mainActivity
                    // A non-404 failure while no auth is running is treated as a stale token: a
                    // new one is requested and the error text is cleared.
                    if (code != 404 && mainActivity != null && !mainActivity.authInProgress) {
                        mainActivity.fetchAuthToken()
                        errorMessage = ""
                    } else {
                        errorMessage = context.getString(if (code == 404) R.string.no_youtube_playlists_found else R.string.server_error) +
                                " - " + code
                        Log.getStackTraceString(Exception())
                    }
                } else {
                    responseBody = MediaUtils.readText(body.byteStream())
                }
                response.body?.let { Util.closeQuietly(it) }
            }
        } catch (error: OutOfMemoryError) {
            // An OutOfMemoryError while reading the body is logged and reported, a collection is
            // requested, and the load ends with error_loading_playlists.
            Analytics.logEvent("oom_import_youtube_playlists")
            CrashReporter.report(error, false)
            System.gc()
            response?.body?.let { Util.closeQuietly(it) }
            errorMessage = context.getString(R.string.error_loading_playlists)
        } catch (error: Exception) {
            CrashReporter.report(error, false)
            DialogHelper.showError()
            response?.body?.let { Util.closeQuietly(it) }
            errorMessage = context.getString(R.string.error_loading_playlists)
        } catch (error: Throwable) {
            response?.body?.let { Util.closeQuietly(it) }
            throw error
        }

        if (responseBody == null) {
            showError(errorMessage)
            return
        }

        try {
            // The token is cleared before parsing and read afterwards; whatever parseItems leaves
            // in it becomes the next page token.
            val pageRequest = PageRequest(0)
            pageRequest.pageToken = ""
            val playlistItems = pageRequest.parseItems(responseBody)
            onPageLoaded(this, playlistItems, pageRequest.pageToken)
        } catch (e: JSONException) {
            CrashReporter.report(e, false)
            errorMessage = context.getString(R.string.invalid_response) + " " + e.message
            showError(errorMessage)
        }
    }

    fun loadPage() {
        // A non-empty cached list for cacheKey ends the load at once; an empty one falls through
        // to the network.
        if (BaseApplication.pendingMap.isNotEmpty()) {
            val genres = BaseApplication.pendingMap[cacheKey] as List<Playlist>? ?: emptyList()
            if (genres.isNotEmpty()) {
                dismissDialog()
                (callback as ListResultCallback).onResult(genres)
                return
            }
        }

        val currentPageToken = pageToken
        if (useChannels) {
            var urlString = YoutubeConfig.apiUrl + "/channels?part=contentDetails&maxResults=50&mine=true" +
                    "&key=" + ResourceKeys.apiKey
            // On the channels request this test never adds a token, because pageToken is only set
            // once useChannels is false.
            if (!StringUtils.equalsIgnoreCase(currentPageToken, "", true)) {
                urlString += "&pageToken=$currentPageToken"
            }
            val mainActivity = BaseApplication.mainActivity
            if (mainActivity != null) {
                // With no main activity nothing is launched, and the callback never fires.
                AppHelpers.getLifecycleScope(mainActivity).launch(Dispatchers.IO) {
                    fetch(urlString)
                }
            }
        } else {
            // Playlists are requested 50 per page; for example, a second page adds &pageToken=
            // with the token from the previous response.
            var urlString = YoutubeConfig.apiUrl + "/playlists?part=snippet&maxResults=50&mine=true" +
                    "&key=" + ResourceKeys.apiKey
            if (!StringUtils.equalsIgnoreCase(currentPageToken, "", true)) {
                urlString += "&pageToken=$currentPageToken"
            }

            val mainActivity = BaseApplication.mainActivity
            if (mainActivity != null) {
                AppHelpers.getLifecycleScope(mainActivity).launch(Dispatchers.IO) {
                    fetch(urlString)
                }
            }
        }
    }

    companion object {
        /**
         * Called from fetch on the IO coroutine, so the callback also runs there. Nothing happens
         * if the activity is gone.
         */
        fun onPageLoaded(importer: YouTubePlaylistsImporter, playlistItems: ArrayList<Playlist>, nextPageToken: String) {
            val ctx = importer.context
            if (ctx is Activity) {
                if (ctx.isDestroyed || ctx.isFinishing) return
            } else if (ctx is ContextWrapper) {
                val base = ctx.baseContext
                if (base is Activity && (base.isDestroyed || base.isFinishing)) return
            }

            // Items from the channels response are added too, before the switch to playlists.
            importer.items.addAll(playlistItems)
            if (importer.useChannels) {
                // The channels response's next-page token is ignored, and the first playlists
                // request goes out with pageToken still "".
                importer.useChannels = false
                importer.loadPage()
            } else if (StringUtils.equalsIgnoreCase(nextPageToken, "", true)) {
                importer.dismissDialog()
                // Caching under cacheKey lets a later loadPage with the same key return the list
                // without a request; the callback gets that same list object.
                BaseApplication.pendingMap[importer.cacheKey] = importer.items
                (importer.callback as ListResultCallback).onResult(importer.items)
            } else {
                importer.pageToken = nextPageToken
                importer.loadPage()
            }
        }
    }
}
