package channels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The notification channel "fcm_new_playlists" that the push notifications of new playlists are
 * posted on (API 26 and up).
 */
@RequiresApi(Build.VERSION_CODES.O)
object PlaylistChannel {
    const val CHANNEL_ID = "fcm_new_playlists"
    const val CHANNEL_NAME = "New playlists"

    private var channel: NotificationChannel? = null

    /** Builds the channel once, with high importance so that the push is shown at once. */
    fun prepare() {
        if (channel == null) {
            channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
        }
    }

    /** The channel built by [prepare]. */
    fun create(): NotificationChannel {
        prepare()
        return channel!!
    }
}
