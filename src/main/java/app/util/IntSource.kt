package app.util

/** Something that has an Int value to fall back on when a value was left at its default. */
interface IntSource {
    fun defaultValue(): Int
}
