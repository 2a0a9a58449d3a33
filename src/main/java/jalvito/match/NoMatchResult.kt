package jalvito.match

/**
 * Recognition outcome for a query signature that matched nothing.
 */
data class NoMatchResult(
    val querySignature: Signature2
) : RecognitionOutcome() {
    /**
     * Prints as NoMatch(...) instead of the data-class default NoMatchResult(...).
     */
    override fun toString(): String = "NoMatch(querySignature=$querySignature)"
}
