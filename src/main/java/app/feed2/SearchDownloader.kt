/*
 * Builds a playlist from one page of search results. The search URL template is loaded on the IO
 * dispatcher, the page number is formatted into it and the query is appended. The response is
 * fetched and its XML body is parsed into tracks. A one-shot flag can skip a single search, and
 * any failure leaves the returned playlist empty.
 */
package app.feed2

import app.actions2.Analytics
import app.actions2.CrashReporter
import app.media3.loadSettingsSuspend
import app.playlist.Playlist
import app.themes.ServiceLocator
import com.at.BaseApplication
import java.io.InputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response
import okhttp3.internal.closeQuietly

suspend fun SearchDownloader(page: Int, searchQuery: String): Playlist {
    val result = Playlist()
    var url = ""
    val searchUrl: String = withContext(Dispatchers.IO) { loadSettingsSuspend() }

    if (!BaseApplication.skipNextSearch) {
        // With a template ending in "p=%d&q=", page 2 and query "jazz", this gives
        // "...p=2&q=jazz". Locale.US keeps the page digits ASCII.
        url = String.format(Locale.US, searchUrl, page) + searchQuery
        Analytics.logEvent("jamendo_search")
    } else {
        // Clearing the flag here means only the next search is skipped.
        BaseApplication.skipNextSearch = false
        url = ""
    }

    if (!url.isBlank()) {
        var response: Response? = null
        var input: InputStream? = null

        try {
            response = ServiceLocator.networkHelper().fetchResponse(BaseApplication.mainActivity, url, false, null)

            if (response?.body != null) {
                // A non-200 response leaves the tracks empty.
                if (response.code == 200) {
                    response.body?.byteStream()?.also { input = it }?.also {
                        result.tracks = PlaylistParsers.parseMusicXmlPlaylist(it).tracks
                    }
                }
            }
        } catch (e: OutOfMemoryError) {
            Analytics.logEvent("oom_search_download")
            CrashReporter.report(e, false)
            System.gc()
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        } finally {
            // Runs on success, error and OOM alike, so both the body and its stream are closed.
            response?.body?.closeQuietly()
            input?.closeQuietly()
        }
    }

    result.tracks.size

    return result
}
