package jalvito.match

import com.shazam.jalvito.JalviToMatchException

/**
 * Recognition outcome for a match attempt that failed with an exception.
 */
data class MatchError(
    val exception: JalviToMatchException?,
    val querySignature: Signature2?
) : RecognitionOutcome() {
    /**
     * Prints as Error(...) instead of the data-class default MatchError(...).
     */
    override fun toString(): String = "Error(exception=$exception, querySignature=$querySignature)"
}
