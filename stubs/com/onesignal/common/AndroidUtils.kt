// Stand-in for OneSignal (com.onesignal:OneSignal): its Android helpers that the app calls.
package com.onesignal.common

import android.content.Intent
import android.net.Uri

object AndroidUtils {
    /** An intent that opens [uri] in a browser, as a new task; a URI with no scheme gets "http://". */
    fun openURLInBrowserIntent(uri: Uri): Intent {
        val target = if (uri.scheme == null) Uri.parse("http://$uri") else uri
        val intent = Intent(Intent.ACTION_VIEW, target)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }
}
