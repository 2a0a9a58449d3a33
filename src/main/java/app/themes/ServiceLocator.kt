package app.themes

import app.media3.DropboxHelper
import app.media3.NetworkHelper

/**
 * The app's shared services: one NetworkHelper for every web request and download, and the
 * Dropbox helper.
 */
object ServiceLocator {

    private val network by lazy { NetworkHelper() }

    @JvmStatic
    fun networkHelper(): NetworkHelper = network

    @JvmStatic
    fun dropboxHelper(): DropboxHelper = DropboxHelper
}
