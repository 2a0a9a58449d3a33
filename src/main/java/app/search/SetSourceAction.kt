/*
 * Starts a SearchLauncher search for the given text when run.
 */
package app.search

import kotlinx.coroutines.CoroutineScope

class SetSourceAction(private val text: String) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        SearchLauncher.searchText(text)
    }
}
