/*
 * Describes a failed recognition: an optional error code, an optional underlying throwable and
 * whether the failure is recoverable.
 */
package recognition

import jalvito.match.ErrorCode

data class RecognitionError(
    val matchError: ErrorCode?,
    val cause: Throwable?,
    val isRecoverable: Boolean,
)
