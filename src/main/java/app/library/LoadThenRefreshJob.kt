/*
 * Loads tracks with PlaylistLoader on the database executor, then passes them on the main thread
 * to RefreshItemsJob, which shows an add-to-playlist dialog.
 */
package app.library

import kotlinx.coroutines.withContext
import androidx.lifecycle.LifecycleCoroutineScope
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.PlaylistLoader
import app.database.TrackItem
import kotlinx.coroutines.Dispatchers

suspend fun LoadThenRefreshJob(
    adapter: OfflinePageAdapter,
    scope: LifecycleCoroutineScope,
    position: Int
) {
    val context = adapter.context
    val items = ArrayList<TrackItem>()
    val task = PlaylistLoader(context, items)
    val loaded = withContext(DbExecutors.executor) {
        DatabaseReadWithValue(context, items, task)
    }
    // Building and showing the dialog is UI work, hence the switch to the main thread.
    withContext(Dispatchers.Main) {
        RefreshItemsJob(scope, loaded, adapter, position)
    }
}
