package entries

import app.browse.BrowserItem
import app.browse.DropboxDownloadLauncher
import app.browse.FolderTabAdapter
import kotlinx.coroutines.CoroutineScope

/**
 * Downloads [entry] of the folder list [adapter] (the folder menu's download, once storage may be
 * written). The third argument of the launch form is the unused continuation slot and may be null.
 */
class EntryTask(
    private val adapter: FolderTabAdapter,
    private val entry: BrowserItem,
    @Suppress("UNUSED_PARAMETER") continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DropboxDownloadLauncher(adapter, entry)
    }
}
