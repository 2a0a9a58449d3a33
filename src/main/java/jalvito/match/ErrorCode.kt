package jalvito.match

/**
 * Why a match attempt failed.
 */
enum class ErrorCode {
    UNAUTHORIZED,
    MATCH_ATTEMPT_FAILED,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION,
}
