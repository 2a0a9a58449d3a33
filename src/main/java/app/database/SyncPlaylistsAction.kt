/*
 * Writes a playlist back to the database as a suspend callback. It passes a DeletePlaylistAction
 * to TransactionBlock, running on DbExecutors.executor.
 */
package app.database

import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionBlock
import kotlinx.coroutines.withContext
import app.playlist.Playlist
import kotlinx.coroutines.CoroutineScope

internal class SyncPlaylistsAction(private val context: Context, private val playlist: Playlist, private val isCacheExpired: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A playlist without tracks is skipped, so nothing is written or deleted.
        if (playlist.hasTracks()) {
            // isCacheExpired decides whether the stored playlist is deleted before being written again.
            val block = DeletePlaylistAction(context, playlist, isCacheExpired)
            withContext(DbExecutors.executor) { TransactionBlock(context, block) }
        }
    }
}
