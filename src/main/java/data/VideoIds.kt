package data

import app.artwork.HomeFragment

/**
 * Video ids whose thumbnails stand for the fixed tiles of the home sections. One is picked at random
 * each time a tile is built.
 */
object VideoIds {
    /** Thumbnails of the "top music" tile. */
    val topMusic: Array<String> get() = HomeFragment.popularVideoIds

    /** Thumbnails of the "new music" tile. */
    val newMusic: Array<String> get() = HomeFragment.recentVideoIds

    /** Thumbnails of the "trending" tile. */
    val trending: Array<String> get() = HomeFragment.trendingVideoIds

    /** Thumbnails of the "more" tile. */
    val more: Array<String> get() = HomeFragment.videoIds
}
