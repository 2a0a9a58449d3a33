/*
 * Coroutine block that rebuilds the given fragment's folder index through
 * FolderListFragment.loadFolderIndex.
 */
package app.browse

import kotlinx.coroutines.CoroutineScope

class RefreshBrowserLambda(val browser: FolderListFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        FolderListFragment.loadFolderIndex(browser)
    }
}
