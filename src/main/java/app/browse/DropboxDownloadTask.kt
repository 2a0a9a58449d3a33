/*
 * Downloads a Dropbox track, but only for an adapter in mode 1. The item's path is resolved to a
 * link and loaded through the network helper, and the returned local path decides between an error
 * dialog and registering the track with the media store.
 */
package app.browse

import app.common.AppUtils
import android.content.Context
import app.alerts.DialogHelper
import app.media3.MediaStoreHelper
import app.media3.DropboxHelper
import app.themes.ServiceLocator
import app.actions2.Analytics

suspend fun DropboxDownloadTask(adapter: FolderTabAdapter, item: BrowserItem) {
    if (adapter.mode != 1) return

    var url = item.path
    ServiceLocator.dropboxHelper()
    url = DropboxHelper.resolveLink(url)
    var track = AppUtils.fromBrowserItem(item)
    val context: Context? = adapter.context
    val path = ServiceLocator.networkHelper().loadTrack(context, url, track, false)
    // An empty returned path is treated as a failed download.
    if (path.isEmpty()) {
        DialogHelper.showError()
    } else {
        Analytics.logEvent("DropboxTrackDownloaded")
        track.path = path
        adapter.context?.let {
            MediaStoreHelper.addToContentProvider(it, track, track.title, track.title)
        }
    }
}
