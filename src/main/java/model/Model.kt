package model

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.DbxUserFilesRequests

/** The signed-in Dropbox account's file requests ([service]), made from a request config and its credential. */
open class Model(config: DbxRequestConfig, credential: DbxCredential) {
    val client: DbxClientV2 = DbxClientV2(config, credential)
    val service: DbxUserFilesRequests = client.files()
}
