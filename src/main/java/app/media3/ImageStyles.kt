package app.media3

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Glide styles for artwork tiles.
 */
object ImageStyles {
    /**
     * Cropped to fill the tile, with corners rounded by 8dp.
     */
    val artworkStyle: RequestOptions by lazy {
        RequestOptions().transform(CenterCrop(), RoundedCornersTransformation((8 * density + 0.5f).toInt(), 0))
    }
}
