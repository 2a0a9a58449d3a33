/*
 * Hides the header of the given track list adapter when run as a suspend block.
 */
package app.search

import kotlinx.coroutines.CoroutineScope

class PanelCloser(private val panel: TrackListAdapter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        panel.setHeaderVisible(false)
    }
}
