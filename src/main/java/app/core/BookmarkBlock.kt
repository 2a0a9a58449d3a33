package app.core

import app.actions.DatabaseReadAction
import app.actions2.PlaybackController
import app.database.insertPlaylistTrackCoroutine
import com.at.MainActivity
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope

/**
 * Saves the current track as a bookmark: its last stored playback position and the playlist it
 * plays from. Launched on the IO dispatcher by AppHelpers.addBookmark.
 */
class BookmarkBlock(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val track = PlaybackController.getCurrentTrack()
        val playlistId = PlaybackController.playlist.id
        DatabaseReadAction(activity) { db ->
            db.insertPlaylistTrackCoroutine(track, Options.positionMs, playlistId)
        }
    }
}
