package app.search

import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the list a track leads to, on the main thread: the page at [url] when it is an address,
 * titled with the track's artist (or title); otherwise the artist's tracks. The last constructor
 * argument is unused (callers pass null).
 */
class PlaylistFetcher(
    private val context: MainActivity,
    private val track: Track,
    private val url: String,
    @Suppress("UNUSED_PARAMETER") unused: Any? = null
) : suspend (CoroutineScope) -> Unit {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            if (context.isDestroyed || context.isFinishing) return@withContext
            if (url.startsWith("http")) {
                SearchLauncher.openUrlScreen(url, track.artist.ifBlank { track.title })
            } else {
                SearchLauncher.openArtist(track.artist)
            }
        }
    }

    override suspend fun invoke(scope: CoroutineScope) = run()
}
