/*
 * Wraps a media item as a parameter map and parses two of its entries into lists of start-end
 * ranges; equality and hashing use only the map.
 */
package jalvito.match

open class MediaItem2(val parameters: Map<String, Any?>) {
    /**
     * Shares the other item's map reference, which is how subclasses start from an existing item.
     */
    constructor(mediaItem: MediaItem2) : this(parameters = mediaItem.parameters)

    fun frequencySkewRanges(): List<SignatureResult?> {
        parameters["sh_frequencySkewRanges"]?.let {
            // A missing key or wrong shape gives an empty list: as? yields null for a non-list,
            // and runCatching catches errors from short or non-numeric inner lists. For example,
            // [[1, 2.5]] yields one range from 1.0 to 2.5.
            return kotlin.runCatching {
                (it as? List<List<Number>>)?.map { range ->
                    SignatureResult(start = range[0].toDouble(), end = range[1].toDouble())
                }
            }.getOrElse { emptyList() } ?: emptyList()
        }
        return emptyList()
    }

    /**
     * Same parsing as frequencySkewRanges, applied to the sh_timeRanges key.
     */
    fun timeRanges(): List<SignatureResult?> {
        parameters["sh_timeRanges"]?.let {
            return kotlin.runCatching {
                (it as? List<List<Number>>)?.map { range ->
                    SignatureResult(start = range[0].toDouble(), end = range[1].toDouble())
                }
            }.getOrElse { emptyList() } ?: emptyList()
        }
        return emptyList()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaItem2

        return parameters == other.parameters
    }

    override fun hashCode(): Int {
        return parameters.hashCode()
    }

    final override fun toString(): String {
        return "MediaItem($parameters)"
    }
}
