package app.database

import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.track.Track
import kotlinx.coroutines.withContext

/**
 * Stores [tracks] and makes them the tracks of the type 16 playlist, inside a database
 * transaction on the shared database executor.
 */
internal suspend fun SaveTracksCoroutine(context: Context, tracks: List<Track>) {
    // The whole save runs as one transaction on the shared executor, not on the caller's
    // dispatcher. Tracks get their ids first, since the replace skips tracks still at -1.
    withContext(DbExecutors.executor) {
        TransactionBlock(context) { db ->
            PlaylistRepository.insertTracks(db, tracks)
            ReplacePlaylistTracksTask(tracks).execute(db)
        }
    }
}
