/*
 * Builds the browsable "radio" entry for media browser clients, with a localized title and an icon
 * URI built from the drawable's resource entry name. Its media ID equals the "radio" value that
 * LoadPlaylistTask checks in lastParentId.
 */
package app.player

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import atradio.app.R
import com.at.player.PlayerService

class RadioItemFactory(private val service: PlayerService) : () -> MediaBrowserCompat.MediaItem {
    override fun invoke(): MediaBrowserCompat.MediaItem {
        val desc =
            MediaDescriptionCompat.Builder().setMediaId("radio").setTitle(service.getString(R.string.radio)).setIconUri(
                Uri.parse(
                    "android.resource://com.atpc/drawable/" + service.resources.getResourceEntryName(
                        R.drawable.ic_radio_36
                    )
                )
            ).build()
        // FLAG_BROWSABLE marks the item as a folder that clients open for children, not a playable
        // track.
        return MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
    }
}
