package app.media3

import app.browse.BrowserItem
import app.browse.ItemKind
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Lists the Dropbox folder at [path] ("" is the root), following the cursor until no more pages
 * are reported, and emits one item per folder and file. The requests run on the IO dispatcher; a
 * failed request ends the flow with its DbxException.
 */
fun ModelHolder.listFolder(path: String): Flow<BrowserItem> = flow {
    val service = model.service
    var page = service.listFolder(path)
    while (true) {
        for (entry in page.entries) {
            when (entry) {
                is FolderMetadata -> emit(
                    BrowserItem(entry.name, entry.pathLower ?: "", "", null, ItemKind.FOLDER, "", entry.name, "", 0L)
                )
                is FileMetadata -> emit(
                    BrowserItem(entry.name, entry.pathLower ?: "", "", null, ItemKind.FILE, "", entry.name, "", entry.size)
                )
            }
        }
        if (!page.hasMore) break
        page = service.listFolderContinue(page.cursor)
    }
}.flowOn(Dispatchers.IO)
