/*
 * Gathers tracks for the add-to-playlist flow. A holder starts with an empty list and, when a
 * context exists, is filled by a database read on the database executor. The holder is then handed
 * to the dialog step on the main thread.
 */
package app.browse

import app.database.PlaylistLoader
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.TrackItem
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Loads the tracks using the adapter's context, then shows the add-to-playlist
 * dialog on the main thread.
 */
suspend fun FolderScanTask(
    adapter: FolderTabAdapter,
    scope: LifecycleCoroutineScope,
    index: Int,
    path: String
) {
    val resultHolder = Ref.ObjectRef<Any>()
    // Preset so that the dialog step still receives an empty list when the adapter has no context
    // yet.
    resultHolder.element = arrayListOf<TrackItem>()

    val context = adapter.context
    if (context != null) {
        val tracks = arrayListOf<TrackItem>()
        val result = withContext(DbExecutors.executor) { DatabaseReadWithValue(context, tracks, PlaylistLoader(context, tracks)) }
        resultHolder.element = result
    }

    withContext(Dispatchers.Main) {
        FolderAddTask(scope, resultHolder, adapter, index, path)
    }
}
