/*
 * Builds the browsable "queue" entry for a media browser, titled with the queue string, with an
 * icon URI naming the ic_queue_24 drawable by its resource entry name.
 */
package app.player

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import androidx.core.net.toUri
import atradio.app.R
import com.at.player.PlayerService

class QueueItemFactory(private val service: PlayerService) : Function0<MediaBrowserCompat.MediaItem> {
    /**
     * Each call builds a new item from the service's current resources.
     */
    override fun invoke(): MediaBrowserCompat.MediaItem = MediaBrowserCompat.MediaItem(
        MediaDescriptionCompat.Builder()
            .setMediaId("queue")
            .setTitle(service.getString(R.string.queue))
            .setIconUri("android.resource://com.atpc/drawable/${service.resources.getResourceEntryName(R.drawable.ic_queue_24)}".toUri())
            .build(),
        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
}
