/*
 * Starts playback of one track chosen by ID, and tries to keep it inside the list it was browsed
 * from. run first rebuilds that list from service.lastParentId. It uses a cache-backed loader for
 * "trending" and "radio", the local track list for "local", and the stored tracks otherwise. If
 * the track is found there, playback starts at its index. If not, a second list is built from the
 * stored tracks, with the track loaded by mediaId put in front and repeated track IDs removed.
 * Options position state is written before each PlaybackController.loadPlaylist call.
 */
package app.player

import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.actions2.PlaybackController
import app.database.PlaylistRepository
import app.database.RefreshTracksTask
import app.feed2.CacheLoader
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.track.TrackListLoader
import com.at.components.options.Options
import com.at.player.PlayerService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadPlaylistTask(
    private val service: PlayerService,
    private val playerSlot: Int,
    private val mediaId: String,
    private val trackId: Long,
) {
    suspend fun run() {
        // Rebuild the list the item was browsed from
        val tempPlaylist = Playlist()
        // "trending" and "radio" take identical branches, and only lastParentId picks the loader,
        // never mediaId.
        when (service.lastParentId) {
            "trending" -> withContext(Dispatchers.IO) {
                YoutubeConfig.getConfigL().let { CacheLoader(service, tempPlaylist, it, "").load() }
            }

            "radio" -> withContext(Dispatchers.IO) {
                YoutubeConfig.getConfigL().let { CacheLoader(service, tempPlaylist, it, "").load() }
            }

            "local" -> withContext(Dispatchers.IO) {
                TrackListLoader(Options.localTracksOrder, service, tempPlaylist, true).invoke(this)
            }

            else -> refreshTracks(tempPlaylist)
        }

        // Example: if the rebuilt list holds IDs [7, 12, 5] and trackId is 5, current is 2 and
        // playback starts there at 0 ms; -1 means the track is absent.
        val current = tempPlaylist.tracks.indexOfFirst { it.trackId == trackId }
        if (current > -1) {
            Options.playlistPosition = current
            Options.positionMs = 0
            PlaybackController.loadPlaylist(tempPlaylist, playerSlot, Options.playlistPosition, Options.positionMs)
            return
        }

        // Not found there: play it first, followed by the stored tracks without duplicates
        val freshPlaylist = Playlist()
        refreshTracks(freshPlaylist)
        val selectedTrack = PlaylistRepository.loadTrackByPath(service, mediaId)
        // A track without a URL id is not inserted, so if refreshTracks also yields nothing the
        // list stays empty and no playback starts.
        if (selectedTrack.hasUrlId()) {
            freshPlaylist.tracks.add(0, selectedTrack)
        }
        if (freshPlaylist.tracks.isNotEmpty()) {
            Options.playlistPosition = 0
            Options.positionMs = 0
            // distinctBy keeps the first occurrence, so the selected track at index 0 stays and
            // its copy among the stored tracks is dropped: [5, 7, 5] becomes [5, 7].
            val tracks = freshPlaylist.tracks.distinctBy { it.trackId }
            freshPlaylist.tracks.clear()
            freshPlaylist.tracks.addAll(tracks)
            PlaybackController.loadPlaylist(freshPlaylist, playerSlot, Options.playlistPosition, Options.positionMs)
        }
    }

    /**
     * Fills target through RefreshTracksTask inside DatabaseReadAction, run on the database
     * executor rather than the caller's dispatcher.
     */
    private suspend fun refreshTracks(target: Playlist) {
        withContext(DbExecutors.executor) {
            DatabaseReadAction(service) { RefreshTracksTask(target)(it) }
        }
    }
}
