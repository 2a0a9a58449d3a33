/*
 * Refreshes the adapter's playlist in the database by building a WriteBlock with
 * RefreshPlaylistAction inside the DbExecutors.executor context.
 */
package app.search

import app.actions.DbExecutors
import app.actions.WriteBlock
import app.database.RefreshPlaylistAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ResumeLoadCoroutine(private val presenter: TrackListAdapter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    val context = presenter.fragment.context
    // Without a fragment context the refresh is skipped.
    if (context != null) {
        withContext(DbExecutors.executor) { WriteBlock(context,
                    RefreshPlaylistAction(presenter.playlist)) }
    }
    }
}
