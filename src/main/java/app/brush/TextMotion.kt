/*
 * Pairs a numeric code with an animated flag, compares instances by both fields, and offers two
 * predefined instances.
 */
package app.brush

internal class TextMotion(val code: Int, val animated: Boolean) {

    companion object {
        val ANIMATED = TextMotion(code = 1, animated = true)
        val STATIC = TextMotion(code = 2, animated = false)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextMotion) return false
        return this.code == other.code && this.animated == other.animated
    }

    override fun hashCode(): Int {
        // 1231 and 1237 are the hash values java.lang.Boolean uses for true and false; for
        // example, ANIMATED hashes to 1 * 31 + 1231 = 1262.
        return this.code * 31 + (if (this.animated) 1231 else 1237)
    }

    /**
     * Equality is structural, so a separately built TextMotion(1, true) also prints as Animated.
     */
    override fun toString(): String {
        return when {
            this == ANIMATED -> "TextMotion.Animated"
            this == STATIC -> "TextMotion.Static"
            else -> "Invalid"
        }
    }
}
