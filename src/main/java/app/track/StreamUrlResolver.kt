/*
 * Suspend block that returns a URL for a track: it resolves a feed URL and fetches it. A non-empty
 * fetch returns that URL; otherwise the link from EpisodeLinkFetcher is returned.
 */
package app.track

import kotlinx.coroutines.withContext
import android.content.Context
import app.feed2.EpisodeLinkFetcher
import app.feed2.FeedUrlResolver
import app.themes.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class StreamUrlResolver(val context: Context, val track: Track) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        val url: String = withContext(Dispatchers.IO, FeedUrlResolver(context, track))
        val checked: String = ServiceLocator.networkHelper().fetchInternal(context, url, true, null)
        if (checked.isNotEmpty()) {
            // The fetched content only decides success; the URL is returned, not the content.
            return url
        }
        // Fall back to the episode link when the first URL yields nothing
        return withContext(Dispatchers.IO, EpisodeLinkFetcher(context, track))
    }
}
