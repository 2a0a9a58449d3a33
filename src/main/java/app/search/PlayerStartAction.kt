/*
 * Starts an asynchronous refresh of the fragment's track list adapter when run.
 */
package app.search

import kotlinx.coroutines.CoroutineScope

class PlayerStartAction(private val fragment: ListFragment) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        fragment.adapter.refreshAsync()
    }
}
