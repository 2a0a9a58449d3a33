/*
 * Runs loadFolderIndex on the given folder fragment as a suspending step.
 */
package app.browse

import app.browse.FolderListFragment.Companion.loadFolderIndex
import kotlinx.coroutines.CoroutineScope

class BrowserLoadCoroutine(private val browser: FolderListFragment) {
    suspend fun run(scope: CoroutineScope) {
        browser.loadFolderIndex()
    }
}
