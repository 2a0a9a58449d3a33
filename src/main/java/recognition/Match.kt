/*
 * Holds one recognition match: when the recorded audio started, the matched media item, and
 * optional offset and skew values. Equality and hashing cover all five fields, so matches can be
 * compared or used as keys by value.
 */
package recognition

import jalvito.match.MediaItem2
import timing.OffsetTimestamp

class Match(
    val audioStartTimestamp: OffsetTimestamp,
    val mediaItem: MediaItem2?,
    val offsetInSeconds: Float?,
    val speedSkew: Float?,
    val frequencySkew: Float?,
) {
    /**
     * Two matches are equal only when all five fields are equal; for the nullable fields, null
     * equals null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Match) return false
        return offsetInSeconds == other.offsetInSeconds &&
            speedSkew == other.speedSkew &&
            frequencySkew == other.frequencySkew &&
            audioStartTimestamp == other.audioStartTimestamp &&
            mediaItem == other.mediaItem
    }

    /**
     * Fields are combined in the same order as in equals, with multiplier 31 and 0 for null, so
     * equal matches always hash alike.
     */
    override fun hashCode(): Int {
        var result = offsetInSeconds?.hashCode() ?: 0
        result = result * 31 + (speedSkew?.hashCode() ?: 0)
        result = result * 31 + (frequencySkew?.hashCode() ?: 0)
        result = result * 31 + audioStartTimestamp.hashCode()
        result = result * 31 + (mediaItem?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "Match(offsetInSeconds=$offsetInSeconds, speedSkew=$speedSkew, frequencySkew=$frequencySkew, " +
            "audioStartTimestamp=$audioStartTimestamp, mediaItem=$mediaItem)"
}
