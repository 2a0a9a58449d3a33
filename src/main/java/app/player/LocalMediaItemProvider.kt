/*
 * Builds the browsable "local" category item; browsing it leads to the "local" branch of
 * BrowseChildrenCoroutine, which loads on-device tracks.
 */
package app.player

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import atradio.app.R
import com.at.player.PlayerService

internal class LocalMediaItemProvider(val service: PlayerService) : () -> MediaBrowserCompat.MediaItem {
    override fun invoke(): MediaBrowserCompat.MediaItem {
        return MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder().setMediaId("local").setTitle(service.getString(R.string.offline_c_music))
                .setIconUri(
                    Uri.parse(
                        "android.resource://com.atpc/drawable/" +
                                service.resources.getResourceEntryName(
                                    R.drawable.ic_sd_card_storage_24,
                                )
                    )
                )
                .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        )
    }
}
