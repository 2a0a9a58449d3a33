/*
 * Turns an FCM notification payload into an OpenActionIntent: NotificationPayload parses it, its
 * uri becomes a browser intent, and its shouldOpenApp flag is passed through.
 */
package notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.onesignal.common.AndroidUtils
import org.json.JSONException
import org.json.JSONObject

/** Builds the [OpenActionIntent] for an FCM notification payload. */
object NotificationIntentFactory {

    private fun openBrowserIntent(uri: Uri?): Intent? {
        // Without a uri no browser intent is built, leaving only the app-open flag to act on.
        if (uri == null) return null
        return AndroidUtils.openURLInBrowserIntent(uri)
    }

    @Throws(JSONException::class)
    fun create(context: Context, fcmPayload: JSONObject): OpenActionIntent {
        val payload = NotificationPayload(context, fcmPayload)
        return OpenActionIntent(context, openBrowserIntent(payload.uri), payload.shouldOpenApp)
    }
}
