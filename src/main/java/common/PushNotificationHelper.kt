package common

import android.graphics.Bitmap
import com.at.PushOsnFcmService

/**
 * Holds a push message's [data], [title] and [message] for [service] until its image is loaded,
 * then shows the "new playlist" notification.
 */
class PushNotificationHelper(
    val data: Map<String, String>,
    val service: PushOsnFcmService,
    val title: String?,
    val message: String?
) {

    /**
     * Shows the notification with [bitmap] as its large icon. The first of [URL_KEYS] that the
     * message holds becomes the intent's extra, which MainActivity opens.
     */
    fun show(bitmap: Bitmap?) {
        val key = URL_KEYS.firstOrNull { data[it] != null }
        PushOsnFcmService.showPlaylistNotification(
            service, key, key?.let { data[it] }, title, message, bitmap
        )
    }

    companion object {
        /** The push extras that MainActivity reads, in its order. */
        val URL_KEYS = arrayOf("playlist_atl_id", "playlist_id", "open_url", "search_tracks", "search_playlists")
    }
}
