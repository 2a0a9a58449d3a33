package app.recognition.client

/**
 * Why a request to the match endpoint failed, before it is turned into an ErrorCode.
 */
enum class ErrorType {
    UNAUTHORIZED,
    SERVER_ERROR,
    UNKNOWN,
    NO_CATALOG,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION,
}
