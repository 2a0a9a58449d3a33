/*
 * Runs the playlist save on the DbExecutors dispatcher inside a TransactionBlock, suspending until
 * it finishes.
 */
package app.database

import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.playlist.Playlist
import kotlinx.coroutines.withContext

internal class TrackSyncTask(
    private val context: Context,
    private val request: Playlist,
    private val replace: Boolean
) {
    /**
     * Built once with the task, so repeated run calls reuse the same request and flag.
     */
    private val action = TrackSyncAction(context, request, replace)

    suspend fun run() {
        // The block's result is discarded.
        withContext(DbExecutors.executor) { TransactionBlock(context, action) }
    }
}
