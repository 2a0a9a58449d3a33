package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.actions2.Analytics
import app.track.Track
import kotlinx.coroutines.CoroutineScope

/** Appends [trackId] to the playlist on the database executor and returns the result of the write block. */
internal suspend fun CoroutineScope.queryPlaylistCoroutine(
    trackId: Long,
    context: Context,
    bookmarkPosition: Long,
    bookmarkPlaylistId: Long
): Any? {
    // Only trackId is set on the fresh Track, and the insert reads nothing else from it.
    val track = Track()
    track.trackId = trackId
    // The write runs on the shared database executor, and the caller gets back whatever the write
    // block yields.
    return Analytics.runWithContext(DbExecutors.executor, WriteBlock(context, null, { db: SQLiteDatabase ->
        db.insertPlaylistTrackCoroutine(track, bookmarkPosition, bookmarkPlaylistId)
    }))
}
