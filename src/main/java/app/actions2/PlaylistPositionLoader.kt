/*
 * Passes the id of the track at Options.playlistPosition, with the saved positionMs and
 * playlistId, to queryPlaylistCoroutine on the IO dispatcher.
 */
package app.actions2

import com.at.MainActivity
import com.at.components.options.Options
import app.database.queryPlaylistCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistPositionLoader(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        // The position must be a valid index into these tracks, or the list access throws.
        val trackId = PlaybackController.playlist.tracks[Options.playlistPosition].trackId
        withContext(Dispatchers.IO) { queryPlaylistCoroutine(
            trackId,
            activity,
            Options.positionMs,
            Options.playlistId
        ) }
    }
}
