package app.files

import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.GetTemporaryLinkResult

/** The Dropbox file requests the app makes through [client]. */
class FileService(private val client: DbxClientV2) {

    /** A temporary streaming link to the file at [path]. */
    fun getLink(path: String): GetTemporaryLinkResult? = client.files().getTemporaryLink(path)
}
