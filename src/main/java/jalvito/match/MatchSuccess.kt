package jalvito.match

/**
 * Recognition outcome carrying the matched media items.
 */
data class MatchSuccess(
    val matchedMediaItems: List<MatchedMediaItem>?,
    val querySignature: Signature2
) : RecognitionOutcome() {
    /**
     * Prints as Match(...) instead of the data-class default MatchSuccess(...).
     */
    override fun toString(): String = "Match(matchedMediaItems=$matchedMediaItems, querySignature=$querySignature)"
}
