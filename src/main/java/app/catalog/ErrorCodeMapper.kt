/*
 * Maps the first server exception's code to an ErrorType and ignores any further entries. An empty
 * list, a null code or any other code gives UNKNOWN, and the returned error carries null as its
 * second argument.
 */
package app.catalog

import app.recognition.client.ErrorType
import app.recognition.client.RecognitionClientError
import com.shazam.jalvito.internal.catalog.shazam.server.model.Exceptions

object ErrorCodeMapper : (List<Exceptions>) -> RecognitionClientError {
    override fun invoke(exceptions: List<Exceptions>): RecognitionClientError {
        val errorCode = exceptions.firstOrNull()?.code
        val errorType = when (errorCode) {
            "sh.001" -> ErrorType.INVALID_SIGNATURE
            "sh.002" -> ErrorType.INVALID_SIGNATURE_DURATION
            else -> ErrorType.UNKNOWN
        }
        return RecognitionClientError(errorType, null)
    }
}
