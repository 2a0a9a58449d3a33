package app.database

import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.actions2.Analytics
import app.playlist.Playlist
import kotlinx.coroutines.CoroutineScope

internal class SyncPlaylistsAction(private val context: Context, private val playlist: Playlist, private val force: Boolean) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // An empty playlist is skipped entirely.
        if (playlist.hasTracks()) {
            // force decides whether the stored playlist is deleted before being written again.
            val block = DeletePlaylistAction(context, playlist, force)
            Analytics.runInContext(DbExecutors.executor, TransactionBlock(context, null, block))
        }
    }
}
