/*
 * Runs AddTrackByField for a playlist id through WriteBlock on the database executor, keyed by the
 * name at position.
 */
package app.library

import kotlinx.coroutines.withContext
import android.content.Context
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.database.AddTrackByField

suspend fun MetadataUpdateJob(
    context: Context,
    playlistId: Long,
    adapter: OfflinePageAdapter,
    position: Int
) {
    val name = adapter.getLowerCaseName(position)
    // For example, span count 3 gives "album", and anything other than 4 or 3 gives "genre".
    val field = when (adapter.spanCount) {
        4 -> "artist"
        3 -> "album"
        else -> "genre"
    }
    val task = AddTrackByField(playlistId, field, name)
    withContext(DbExecutors.executor) {
        WriteBlock(context, task)
    }
}
