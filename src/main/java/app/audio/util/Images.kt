package app.audio.util

import android.content.Context
import java.io.Serializable

/**
 * What Glide loads for a track's artwork.
 */
object Images {

    /**
     * The track's id is its file path for a local file; a content artwork URL is resolved for it
     * as [DeviceHelper.resolveAlbumArt] does, any other URL is returned as it is.
     */
    @JvmStatic
    fun resolve(context: Context, urlId: String, url: String): Serializable =
        DeviceHelper.resolveAlbumArt(context, urlId, url)
}
