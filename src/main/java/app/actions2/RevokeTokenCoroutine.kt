/*
 * Passes the current access token to the revoke endpoint through networkHelper's prefetch, then
 * clears the token, the auth-in-progress flag and the pending map. It then rebuilds the options
 * menu and posts a toast saying access was removed.
 */
package app.actions2

import android.widget.Toast
import app.alerts.DialogHelper
import app.media3.NetworkHelper
import app.themes.ServiceLocator
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import java.util.HashMap

suspend fun RevokeTokenCoroutine(activity: MainActivity) {
    ServiceLocator.networkHelper().prefetch("https://accounts.google.com/o/oauth2/revoke?token=" + activity.accessToken)
    activity.accessToken = ""
    activity.authInProgress = false
    BaseApplication.pendingMap = HashMap()
    activity.invalidateOptionsMenu()
    DialogHelper.postToastRes(activity, R.string.import_youtube_import_access_removed, Toast.LENGTH_LONG)
}
