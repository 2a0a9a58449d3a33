package app.library

import androidx.lifecycle.LifecycleCoroutineScopeImpl
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.actions2.Analytics
import app.database.PlaylistLoader
import app.database.TrackItem
import kotlinx.coroutines.Dispatchers

suspend fun LoadThenRefreshJob(
    adapter: OfflinePageAdapter,
    scope: LifecycleCoroutineScopeImpl,
    position: Int
) {
    val context = adapter.context
    val items = ArrayList<TrackItem>()
    val task = PlaylistLoader(context, items)
    val loaded = Analytics.runOnContext(DbExecutors.executor) {
        DatabaseReadWithValue(context, items, task)
    }
    // The dialog opens on the main thread only after the database read has returned.
    Analytics.runOnContext(Dispatchers.Main) {
        RefreshItemsJob(scope, loaded, adapter, position)
    }
}
