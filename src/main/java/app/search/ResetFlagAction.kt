/*
 * Turns off the given adapter's header when invoked from a coroutine.
 */
package app.search

import kotlinx.coroutines.CoroutineScope

class ResetFlagAction(private val player: TrackListAdapter) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        player.setHeaderVisible(false)
    }
}
