package jalvito.match

/**
 * Outcome of one recognition attempt: [MatchSuccess], [NoMatchResult] or [MatchError].
 */
sealed class RecognitionOutcome
