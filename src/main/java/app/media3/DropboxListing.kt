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
 * Lists the Dropbox folder at [path] ("" is the root) and emits one item per folder and file: the
 * first page through [LoadMetadataLambda], the next ones through [DropboxFetchCoroutine] with the
 * page's cursor, until no more are reported. The requests run on the IO dispatcher; a failed
 * request ends the flow with its DbxException.
 */
fun ModelHolder.listFolder(path: String): Flow<BrowserItem> = flow {
    var result = LoadMetadataLambda(this@listFolder, path)()
    while (true) {
        val page = when (result) {
            is SuccessResult -> result.result
            is DropboxFailure -> throw result.exception
        }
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
        result = DropboxFetchCoroutine(this@listFolder, page.cursor).fetch()
    }
}.flowOn(Dispatchers.IO)
