package timing

/**
 * Clock that an [OffsetTimestamp]'s offset is measured against.
 */
interface TimeProvider {
    fun currentTimeMillis(): Long
}
