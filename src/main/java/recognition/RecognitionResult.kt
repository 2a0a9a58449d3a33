/*
 * Carries one recognition outcome: possibly null matches, an optional retry delay in milliseconds
 * and a recording intermission in seconds.
 */
package recognition

data class RecognitionResult(
    val matches: List<Match>?,
    val retryMs: Long?,
    val recordingIntermissionInSeconds: Int,
)
