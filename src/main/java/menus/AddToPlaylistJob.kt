package menus

import androidx.lifecycle.LifecycleCoroutineScope
import app.library.LoadThenRefreshJob
import app.library.OfflinePageAdapter
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Reads the playlists and opens the add-to-playlist dialog for the offline page entry at
 * [position]; [scope] runs the dialog's choice. [completion] is not used.
 */
class AddToPlaylistJob(
    private val adapter: OfflinePageAdapter,
    private val scope: LifecycleCoroutineScope,
    private val position: Int,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LoadThenRefreshJob(adapter, this.scope, position)
    }
}
