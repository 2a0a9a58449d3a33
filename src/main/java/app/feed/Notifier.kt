package app.feed

import app.feed2.SearchResultLoader2
import app.playlist.Playlist
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the entries of [entry] (an artist's albums, an album's tracks) from the web into
 * [playlist]; RefreshCoroutine runs it when no stored copy is there or it is out of date. Without a
 * main activity nothing loads.
 */
class Notifier(
    private val activity: MainActivity?,
    private val playlist: Playlist,
    private val entry: Track,
    @Suppress("UNUSED_PARAMETER") continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = activity ?: return
        withContext(Dispatchers.IO) { SearchResultLoader2(playlist, entry, context).load() }
    }
}
