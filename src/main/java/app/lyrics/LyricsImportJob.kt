/*
 * Writes TrackLyricsUpdate on the database executor, then calls ApplyLyricsCoroutine on the main
 * thread.
 */
package app.lyrics

import kotlinx.coroutines.withContext
import androidx.appcompat.app.AppCompatActivity
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.database.TrackLyricsUpdate
import app.track.Track
import kotlinx.coroutines.Dispatchers

suspend fun LyricsImportJob(
    activity: AppCompatActivity,
    request: Track,
    query: String
) {
    // Only tracks stored in the database get their lyrics persisted
    if (request.trackId != -1L) {
        val task = TrackLyricsUpdate(query, request.trackId)
        withContext(DbExecutors.executor) {
            WriteBlock(activity, task)
        }
    }
    // Because withContext suspends until the write finishes, applying starts after it; tracks with
    // id -1 skip the write but are still applied.
    withContext(Dispatchers.Main) {
        ApplyLyricsCoroutine(activity, request, query)(this)
    }
}
