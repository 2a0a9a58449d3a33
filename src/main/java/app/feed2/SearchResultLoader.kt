/*
 * Runs a keyword search and returns the parsed tracks. The query is URL-encoded and appended to
 * the search base URL formatted with page 0. The response is fetched as text and parsed as feed
 * entries into a throwaway playlist, whose track list is returned.
 */
package app.feed2

import android.content.Context
import app.media3.MediaTextUtils
import app.media3.ResourceKeys
import app.playlist.Playlist
import app.themes.ServiceLocator
import app.track.Track
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

suspend fun SearchResultLoader(context: Context, query: String): ArrayList<Track> {
    var returnTracks = ArrayList<Track>()

    val rawQuery = MediaTextUtils.urlEncodeKeyword(query)

    // A query that encodes to blank returns the empty list without making a network call.
    if (rawQuery.isBlank()) {
        return returnTracks
    }

    val url = String.format(Locale.US, ResourceKeys.searchBaseUrl, 0) + rawQuery

    val response = ServiceLocator.networkHelper().fetchInternal(context, url, false, null)

    // An empty response body also yields the empty list.
    if (response.length > 0) {
        val searchResponses = Playlist()
        PlaylistParser2.parseFeedEntries(response, searchResponses)
        returnTracks = searchResponses.tracks
    }

    return returnTracks
}

/** [SearchResultLoader] as a block for withContext; the last argument is unused (callers pass null). */
fun SearchResultLoader(context: Context, query: String, @Suppress("UNUSED_PARAMETER") unused: Any?): suspend (CoroutineScope) -> ArrayList<Track> =
    { SearchResultLoader(context, query) }
