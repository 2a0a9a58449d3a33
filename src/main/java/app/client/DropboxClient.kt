package app.client

import com.dropbox.core.v2.DbxClientV2

/** The Dropbox API client, made from a request config and the stored account. */
typealias DropboxClient = DbxClientV2
