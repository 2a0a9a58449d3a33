/*
 * Holds one block of recorded audio bytes with its count of valid bytes and its capture time in
 * milliseconds, so chunks can be emitted one by one through a flow.
 */
package app.recognition.capture

import java.util.Arrays

data class AudioChunk(
    val buffer: ByteArray,
    val meaningfulLengthInBytes: Int,
    val timestamp: Long
) {

    // Compares the buffer by content rather than by array identity
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AudioChunk

        if (!Arrays.equals(buffer, other.buffer)) return false
        if (meaningfulLengthInBytes != other.meaningfulLengthInBytes) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the three fields with multiplier 31 in the same order equals checks them, so
        // chunks that are equal also get equal hashes.
        var result = Arrays.hashCode(buffer)
        result = 31 * result + meaningfulLengthInBytes
        result = 31 * result + timestamp.hashCode()
        return result
    }
}
