package app.playlist

import android.content.Context
import app.track.Track
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the tracks listed for [url] (a video, playlist or provider id) with [ListLoader]. Without
 * a context or an id, or when nothing loads, the list is empty.
 */
class FetchPlaylistBlock(
    private val context: Context?,
    private val url: String?
) : suspend (CoroutineScope) -> ArrayList<Track> {
    override suspend fun invoke(scope: CoroutineScope): ArrayList<Track> {
        if (context == null || url.isNullOrBlank()) return ArrayList()
        return ListLoader(context, url).load() ?: ArrayList()
    }
}
