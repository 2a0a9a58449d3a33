/*
 * Runs one item's Dropbox download on the IO dispatcher and suspends until it is done.
 */
package app.browse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DropboxDownloadLauncher(
    adapter: FolderTabAdapter,
    item: BrowserItem
) {
    withContext(Dispatchers.IO) {
        DropboxDownloadTask(adapter, item)
    }
}
