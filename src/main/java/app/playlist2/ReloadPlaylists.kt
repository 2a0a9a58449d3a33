/*
 * Does nothing when the fragment has no context. Otherwise it runs a SelectionPruner over the
 * fragment's adapter inside a WriteBlock on the database executor.
 */
package app.playlist2

import app.actions.DbExecutors
import app.actions.WriteBlock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

class ReloadPlaylists(
    val fragment : PlaylistFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val activity = fragment.context ?: return
        val adapter = fragment.playlistAdapter

        val t = SelectionPruner(adapter, activity)

        withContext(DbExecutors.executor) { WriteBlock(activity, t) }
    }
}
