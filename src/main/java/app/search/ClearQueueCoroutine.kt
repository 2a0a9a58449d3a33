/*
 * Empties the adapter's track list, then runs PendingSwapCoroutine on the IO dispatcher and
 * refreshes the adapter only when that call returns false.
 */
package app.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClearQueueCoroutine(private val presenter: TrackListAdapter) : suspend (CoroutineScope) -> Unit {
override suspend fun invoke(scope: CoroutineScope) {
            presenter.playlist.tracks.clear()
            val isOrderingRequested = withContext(Dispatchers.IO) { PendingSwapCoroutine(presenter)() }
            if (!isOrderingRequested) {
                presenter.refreshAsync()
            }
    }
}
