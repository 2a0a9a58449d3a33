/*
 * Builds the browsable "trending" entry for media browser clients, with a localized title and an
 * icon URI built from the drawable's resource entry name. Its media ID equals the "trending" value
 * that LoadPlaylistTask checks in lastParentId.
 */
package app.player

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import atradio.app.R
import com.at.player.PlayerService

class TrendingItemFactory(private val service: PlayerService) : () -> MediaBrowserCompat.MediaItem {
    override fun invoke(): MediaBrowserCompat.MediaItem {
        val desc =
            MediaDescriptionCompat.Builder().setMediaId("trending").setTitle(service.getString(R.string.trending))
                .setIconUri(
                    Uri.parse(
                        "android.resource://com.atpc/drawable/" + service.resources.getResourceEntryName(
                            R.drawable.ic_hot_36
                        )
                    )
                ).build()
        // Being browsable rather than playable, this item is opened as a folder whose children
        // clients request separately.
        return MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
    }
}
