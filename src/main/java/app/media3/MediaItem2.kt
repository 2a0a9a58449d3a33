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
}
