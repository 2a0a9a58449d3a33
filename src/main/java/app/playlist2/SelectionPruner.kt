/*
 * Writes the stored position of each selected playlist to the database. It goes over the adapter's
 * playlists and runs a SetPlaylistPositionTask through WriteBlock on the database executor for
 * each one whose id is in selectedIds.
 */
package app.playlist2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions.DbExecutors
import app.actions.WriteBlock
import kotlinx.coroutines.withContext
import app.database.SetPlaylistPositionTask

class SelectionPruner(
    val adapter: PlaylistAdapter,
    val context: Context
) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        // Playlists that are not selected are skipped, and an empty selection writes nothing.
        try {
            for (playlist in adapter.playlists) {
                if (adapter.selectedIds.contains(playlist.id)) {
                    val task = SetPlaylistPositionTask(playlist.id, playlist.position)
                    withContext(DbExecutors.executor) { WriteBlock(context, task) }
                }
            }
        } finally {
            // The selection is cleared even when a write throws, so it never carries over to the
            // next run.
            adapter.selectedIds.clear()
        }
    }
}
