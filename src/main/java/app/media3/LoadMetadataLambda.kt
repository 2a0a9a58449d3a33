/*
 * Lists a folder via the holder's service, mapping `DbxException` to `DropboxFailure`.
 */
package app.media3

import com.dropbox.core.DbxException

class LoadMetadataLambda(private val holder: ModelHolder, private val path: String) {
    suspend operator fun invoke(): ResultBase =
            try {  SuccessResult(holder.model.service.listFolder(path)!!) } catch (exc: DbxException) { DropboxFailure(exc) }
}
