package app.database

import android.content.Context
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.track.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** Appends [trackId] to the playlist on the database executor. */
internal suspend fun CoroutineScope.queryPlaylistCoroutine(
    trackId: Long,
    context: Context,
    bookmarkPosition: Long,
    bookmarkPlaylistId: Long
) {
    // Only trackId is set on the fresh Track, and the insert reads nothing else from it.
    val track = Track()
    track.trackId = trackId
    // The write runs on the shared database executor, and the caller suspends until it is done.
    withContext(DbExecutors.executor) {
        WriteBlock(context) { db -> db.insertPlaylistTrackCoroutine(track, bookmarkPosition, bookmarkPlaylistId) }
    }
}
