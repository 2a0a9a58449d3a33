/*
 * Merges incoming tracks into the adapter's playlist, then reloads the adapter from that playlist.
 */
package app.search

import app.playlist.PlaylistHelper
import app.track.Track
import kotlinx.coroutines.CoroutineScope

class QueueTracksJob(private val player: TrackListAdapter, private val tracks: List<Track?>) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // Null entries are dropped before merging, and an empty list still leads to a reload.
        PlaylistHelper.mergeTracks(tracks.filterNotNull(), player.playlist)
        player.loadPlaylistFromServer(player.playlist)
    }
}
