package menus

import app.library.LoadItemsJob
import app.library.OfflinePageAdapter
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Saves the play queue after tracks of the offline page were put next in it. [completion] is
 * not used.
 */
class PlayNextJob(
    private val adapter: OfflinePageAdapter,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LoadItemsJob(adapter)
    }
}
