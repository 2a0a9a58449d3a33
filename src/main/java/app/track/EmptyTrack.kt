package app.track

/**
 * The track that stands in where there is none: every field keeps its default, so reads give
 * blank texts and the -1 id.
 */
object EmptyTrack {
    @JvmField
    val INSTANCE = Track()
}
