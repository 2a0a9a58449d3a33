/*
 * Holds encoded signature bytes with their duration and an optional audio start time. Equality
 * compares only the byte contents and the duration, so signatures with the same data and length
 * but different start times are equal.
 */
package jalvito.match

import timing.OffsetTimestamp

/**
 * A class describing the audio signature that JalviTo can recognize
 */
class Signature2(
    val dataRepresentation: ByteArray,
    val durationInMs: Long,
    val audioStartTimestamp: OffsetTimestamp?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Signature2

        if (!dataRepresentation.contentEquals(other.dataRepresentation)) return false
        if (durationInMs != other.durationInMs) return false

        return true
    }

    override fun hashCode(): Int {
        // contentHashCode pairs with the contentEquals call in equals, so equal byte arrays hash
        // alike.
        var result = dataRepresentation.contentHashCode()
        result = 31 * result + durationInMs.hashCode()
        return result
    }

    override fun toString(): String {
        return "Signature(" +
                "dataRepresentation=${dataRepresentation.contentToString()}, " +
                "durationInMs=$durationInMs, " +
                "audioStartTimestamp=$audioStartTimestamp)"
    }
}
