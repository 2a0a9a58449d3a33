/*
 * Pairs a media item's parameter map with the audio start time, offsets and confidence of a match,
 * and extends the parent's map-based equality.
 */
package jalvito.match

import timing.OffsetTimestamp

/**
 * A media item returned as part of a successful recognition result
 */
class MatchedMediaItem(
    val audioStartTimestamp: OffsetTimestamp,
    mediaItem: MediaItem2,
    val startOffset: Float?,
    val endOffset: Float?,
    val confidence: Float?
) : MediaItem2(mediaItem = mediaItem) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // After the parent's map comparison, the three nullable floats must also match.
        // audioStartTimestamp is never compared, so it plays no part in equality or hashing.
        if (!super.equals(other)) return false

        other as MatchedMediaItem

        if (startOffset != other.startOffset) return false
        if (endOffset != other.endOffset) return false
        if (confidence != other.confidence) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (startOffset?.hashCode() ?: 0)
        result = 31 * result + (endOffset?.hashCode() ?: 0)
        result = 31 * result + (confidence?.hashCode() ?: 0)
        return result
    }
}
