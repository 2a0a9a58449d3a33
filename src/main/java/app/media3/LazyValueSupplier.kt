package app.media3

import app.client.DropboxClient
import app.config.RequestConfig

/** Suppliers of the lazily made values of [DropboxHelper]. */
object LazyValueSupplier {

    /** The Dropbox client of the stored account; null while no account is signed in. */
    @JvmField
    val dropboxClient: () -> DropboxClient? = {
        DropboxHelper.loadAccount()?.let { DropboxClient(RequestConfig(AppConfig.dropboxClientId.value), it) }
    }
}
