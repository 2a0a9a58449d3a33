package app.media3

class MediaItem2(
    val image: String,
    val position: Int,
    val title: String,
    val tags: String,
    val urlId: String,
) {

    constructor(
        position: Int,
        imageUrl: String,
        videoTitle: String,
        newTags: String
    ) : this(
        imageUrl,
        position,
        videoTitle,
        newTags,
        ""
    )

    /** The string resource of the item's label, the one the short constructor takes as position; 0 or less for none. */
    val labelRes: Int get() = position
}
