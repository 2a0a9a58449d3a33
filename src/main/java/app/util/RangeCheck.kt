package app.util

import jalvito.match.SignatureResult

/**
 * True when this value lies within [range] (both ends included); a null range holds nothing.
 */
fun Number.inRange(range: SignatureResult?): Boolean =
    range != null && toDouble() >= range.start && toDouble() <= range.end
