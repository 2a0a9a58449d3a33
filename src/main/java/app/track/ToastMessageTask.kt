/*
 * Suspend block that passes its query to SearchLauncher.searchOrOpenUrl in whatever context it is
 * run.
 */
package app.track

import app.search.SearchLauncher
import kotlinx.coroutines.CoroutineScope

class ToastMessageTask(val query: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        SearchLauncher.searchOrOpenUrl(query)
    }
}
