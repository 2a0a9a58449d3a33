/*
 * Equality and hash use only offset, so instances with different time providers compare equal;
 * subclasses never equal this class.
 */
package timing

class OffsetTimestamp(val timeProvider: TimeProvider, val offset: Long) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != OffsetTimestamp::class.java) return false

        other as OffsetTimestamp
        return offset == other.offset
    }

    override fun hashCode(): Int {
        return (offset xor offset.ushr(32)).toInt()
    }
}
