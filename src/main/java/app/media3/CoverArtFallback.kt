package app.media3

import app.actions2.CoverArtViewHolder
import com.bumptech.glide.Glide

/**
 * Loads the cover at [imageUrl] in its standard size: the playlist list asks for the larger size
 * ([YoutubeConfig.configS0]) first, and falls back here when that size can't be loaded.
 */
fun CoverArtViewHolder.setImage(imageUrl: String) {
    val url = imageUrl.replace(YoutubeConfig.configS0, YoutubeConfig.getConfigQ0(), false)
    Glide.with(coverArt).load(url).into(coverArt)
}
