/*
 * Shows artistUrl inside the given activity through DialogHelper's web page view.
 */
package app.track

import app.alerts.DialogHelper
import com.at.MainActivity

class OpenUrlInBrowser(private val act: MainActivity, private val artistUrl: String) {
    internal fun run() {
        DialogHelper.showWebPage(act, artistUrl, true, false, false, true)
    }
}
