package app.playlist

import app.media3.MediaItem2

/**
 * A list entry for one track of a playlist: its [coverArt], its id as the entry's position, its
 * [title], [tags] and [url].
 */
fun MediaItem2(coverArt: String, id: Int, title: String, tags: String, url: String): MediaItem2 =
    MediaItem2(image = coverArt, position = id, title = title, tags = tags, urlId = url)
