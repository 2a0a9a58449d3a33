package jalvito.match

/**
 * One [start, end] range read from a media item's parameters.
 */
data class SignatureResult(val start: Double, val end: Double)
