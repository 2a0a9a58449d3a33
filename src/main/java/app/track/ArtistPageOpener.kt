package app.track

import android.content.Context
import app.alerts.DialogHelper

/**
 * Opens [url] (an artist's channel page) in the app's web page dialog; the page runs its scripts
 * when [javaScript] is set. A page opened for an artist is a full site, so it gets the wide viewport
 * and DOM storage it needs.
 */
fun DialogHelper.openUrl(context: Context?, url: String, javaScript: Boolean, fromArtist: Boolean = false) {
    showWebPage(context, url, javaScript, wideViewport = fromArtist, domStorage = fromArtist)
}
