package jalvito.match

/**
 * Result of a recognition call: [ResultSuccess] with its data or [ResultFailure] with its reason.
 */
sealed class RecognitionResult
