/*
 * Calls listFolderContinue with the given path and wraps the outcome as a success, or any
 * DbxException as a failure.
 */
package app.media3

import com.dropbox.core.DbxException

class DropboxFetchCoroutine(private val owner: ModelHolder, private val path: String) {
    suspend fun fetch(): ResultBase {
        return try {
            SuccessResult(owner.model.service.listFolderContinue(path)!!)
        } catch (e: DbxException) {
            DropboxFailure(e)
        }
    }
}
