/*
 * Represents a failed RecognitionResult carrying any reason object, possibly null.
 */
package jalvito.match

data class ResultFailure(val reason: Any?) : RecognitionResult() {
    override fun toString(): String = "Failure(reason=$reason)"
}
