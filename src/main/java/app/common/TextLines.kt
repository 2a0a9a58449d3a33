package app.common

/**
 * The number of lines of [text]: one more than its line breaks.
 */
fun countLines(text: String): Int = text.split('\n').size
