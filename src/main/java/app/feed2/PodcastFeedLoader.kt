/*
 * Loads a podcast playlist's RSS feed, using the playlist's non-empty keyword as the address to
 * fetch. An HTTP 200 body is streamed into PlaylistParsers.parseRssFeed, which fills the playlist.
 * For other status codes the body is closed without being parsed.
 */
package app.feed2

import app.actions2.Analytics
import app.actions2.CrashReporter
import app.playlist.Playlist
import app.themes.ServiceLocator
import app.core.AppContext
import com.at.BaseApplication

class PodcastFeedLoader(private val playlist: Playlist) {

    fun load() {
        if (playlist.keyword.isNotEmpty()) {
            Analytics.logEvent("podcast_feed_loading", arrayOf(arrayOf("feed", playlist.keyword)))

            try {
                val response = ServiceLocator.networkHelper().fetchResponse(AppContext.context, playlist.keyword, true, null)
                if (response?.code == 200) {
                    // use() closes the stream and the body even when parsing throws.
                    response.body?.use { body ->
                        body.byteStream()?.use { stream ->
                            PlaylistParsers.parseRssFeed(playlist, stream)
                        }
                    }
                } else {
                    response?.body?.close()
                }
            } catch (e: OutOfMemoryError) {
                Analytics.logEvent("oom_load_podcast_feed")
                CrashReporter.report(e, false)
                System.gc()
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }
    }
}
