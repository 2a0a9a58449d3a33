package app.browse

import app.database.PlaylistLoader
import app.actions.DbReadWithValue
import app.actions.DbExecutors
import app.track.Track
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
    // Starts as an empty list, so the dialog still opens, with no tracks, when the adapter has no
    // context yet.
    val resultHolder = Ref.ObjectRef<Any>()
    resultHolder.element = arrayListOf<Track>()

    val context = adapter.context
    if (context != null) {
        val tracks = arrayListOf<Track>()
        val dbReader = DbReadWithValue(context, tracks, null, PlaylistLoader(context, tracks, null))
        // The load runs on the database executor; the switch to the main thread below waits for it
        // to finish.
        val result = withContext(DbExecutors.executor, dbReader)
        resultHolder.element = result
    }

    withContext(Dispatchers.Main) {
        FolderAddTask(scope, resultHolder, adapter, index, path)
    }
}
