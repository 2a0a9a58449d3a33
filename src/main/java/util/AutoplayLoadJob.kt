package util

import app.actions2.PlaybackController
import app.playlist.ListLoader
import app.playlist.Playlist
import com.at.player.PlayerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Autoplay near the end of a list: loads the tracks related to the current video and appends the
 * ones [playlist] does not hold yet to the playing list. Tracks other than videos load nothing.
 */
class AutoplayLoadJob(private val service: PlayerService, private val playlist: Playlist) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val track = PlayerService.getCurrentTrack()
        if (!track.isYouTube) {
            return
        }
        val related = ListLoader(service, track.urlId).load() ?: return
        val known = playlist.tracks.map { it.urlId }.toHashSet()
        val fresh = ArrayList(related.filter { it.urlId.isNotEmpty() && known.add(it.urlId) })
        if (fresh.isEmpty()) {
            return
        }
        withContext(Dispatchers.Main) {
            PlaybackController.appendTracks(fresh)
        }
    }
}
