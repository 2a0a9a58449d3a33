package app.media3

import com.dropbox.core.DbxException

class DropboxFetchCoroutine(private val owner: DropboxFileSource, private val path: String) {
    suspend fun fetch(): ResultBase {
        return try {
            // The !! throws on a null result, and only DbxException becomes ErrorResult.
            SuccessResult((owner.account.dropboxService as ja.a_2).c(path)!!)
        } catch (e: DbxException) {
            ErrorResult(e)
        }
    }
}
