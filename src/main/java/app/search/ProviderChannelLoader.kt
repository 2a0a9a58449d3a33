package app.search

import app.feed2.PlaylistTracksLoader
import app.playlist.Playlist
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the playlists of the video channel [providerId] (an id or an "@" handle) into a playlist
 * titled [title], then opens it on the main thread; nothing opens when the channel gives no track.
 */
class ProviderChannelLoader(
    private val activity: MainActivity,
    private val providerId: String,
    private val title: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val playlist = Playlist()
        playlist.providerId = providerId
        playlist.title = title
        PlaylistTracksLoader(activity, playlist).load()
        if (!playlist.hasTracks()) return
        withContext(Dispatchers.Main) {
            if (!activity.isDestroyed && !activity.isFinishing) {
                SearchLauncher.openPlaylist(playlist, false)
            }
        }
    }
}
