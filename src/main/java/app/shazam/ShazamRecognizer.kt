/*
 * Sends an audio signature to the recognition client and turns the result into an error, no-match
 * or success outcome. Each outcome carries the original signature.
 */
package app.shazam

import app.recognition.client.RecognitionClient
import app.recognition.RecognitionMapper
import recognition.RecognitionError
import com.shazam.jalvito.JalviToMatchException
import java.util.UUID
import jalvito.match.MatchError
import jalvito.match.MatchSuccess
import jalvito.match.NoMatchResult
import jalvito.match.RecognitionOutcome
import jalvito.match.ResultFailure
import jalvito.match.ResultSuccess
import jalvito.match.Signature2

class ShazamRecognizer(private val recognizer: RecognitionClient, private val mapper: RecognitionMapper) {
    suspend fun recognize(signature: Signature2): RecognitionOutcome {
        val requestId = UUID.randomUUID()
        val result = recognizer.recognize(signature)
        return when (result) {
            is ResultFailure -> {
                // The failure reason must be a RecognitionError, or the cast throws
                // ClassCastException. Its matchError and cause are wrapped into a
                // JalviToMatchException.
                val reason = result.reason as RecognitionError
                MatchError(
                    JalviToMatchException(reason.matchError, reason.cause),
                    signature
                )
            }

            is ResultSuccess -> {
                val recognitionResult = result.data as recognition.RecognitionResult
                val matches = recognitionResult.matches
                // A null match list and an empty one both give NoMatchResult.
                if (matches.isNullOrEmpty()) {
                    NoMatchResult(signature)
                } else {
                    // Each match is converted by the mapper, keeping its order.
                    MatchSuccess(matches.map(mapper::invoke), signature)
                }
            }
        }
    }
}
