/*
 * Hides the header of the given TrackListAdapter when run as a coroutine action.
 */
package app.search

import kotlinx.coroutines.CoroutineScope

class ClearFlagAction(private val player: TrackListAdapter) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        player.setHeaderVisible(false)
    }
}
