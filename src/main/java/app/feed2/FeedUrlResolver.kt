package app.feed2

import app.media3.YoutubeConfig
import app.track.Track
import kotlinx.coroutines.CoroutineScope
import android.content.Context
import app.common.AppUtils
import app.themes.ServiceLocator

/**
 * Returns the first "feedUrl" value in the response, or an empty string when nothing is found.
 */
suspend fun FeedUrlResolver(context: Context, query: String): String {
    val searchResponseString = ServiceLocator.networkHelper().fetchInternal(context, query, false, null)

    var feedUrl = ""

    if (searchResponseString.length > 0) {
        AppUtils.parseJsonList(searchResponseString, "feedUrl").also {
            if (it.isNotEmpty()) {
                feedUrl = it[0].description
            }
        }
    }

    return feedUrl
}

/**
 * The feed URL of the track's show, as a block for withContext: looked up by the track's provider
 * id, else searched by its artist (the show); "" when neither finds one.
 */
fun FeedUrlResolver(context: Context, track: Track): suspend (CoroutineScope) -> String = {
    var url = ""
    if (track.providerId.isNotBlank()) {
        url = FeedUrlResolver(context, YoutubeConfig.idLookupUrl + track.providerId)
    }
    if (url.isEmpty() && track.artist.isNotBlank()) {
        url = FeedUrlResolver(context, YoutubeConfig.searchUrl + track.artist)
    }
    url
}
