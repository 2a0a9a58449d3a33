package app.media3

/** Which media store collection a file is looked up in. */
enum class MediaType {
    AUDIO,
    VIDEO
}
