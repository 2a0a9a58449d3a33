/*
 * Pairs an optional error category with the throwable that caused it.
 */
package app.recognition.client

data class RecognitionClientError(
    val type: ErrorType?,
    val cause: Throwable?
)
