/*
 * Calls signatureRequester and catalogMatcher in a loop while the result asks for another round,
 * then maps the last result to a StepResult. pollMatch owns the loop and its moving start time,
 * and returns the final result with the signature it came from. recognize turns that pair into an
 * Intermission or a FinalResult.
 */
package app.recognition

import com.shazam.jalvito.JalviToMatchException
import java.util.UUID
import app.recognition.client.e_2
import u5.b_2
import z5.d_2
import jalvito.match.f_2
import jalvito.match.m_2
import jalvito.match.n_2
import jalvito.match.o_2
import jalvito.match.p_2
import jalvito.match.q_2

class RecognitionMatcher(
    private val signatureRequester: d_2,
    private val catalogMatcher: e_2,
    private val onMatchCallback: b_2,
    private val config: ze.b_2,
) {
    suspend fun recognize(startRecordingTime: Long): StepResult {
        val (response, signature) = pollMatch(startRecordingTime, r5.b_2(UUID.randomUUID()))

        return when (response) {
            is o_2 -> {
                // A nonzero c means wait, and c is scaled by 1000, so 3 becomes 3000L.
                if (response.a.c != 0) {
                    Intermission(
                        response.a.b,
                        response.a.c * 1000L,
                    )
                } else {
                    FinalResult(onMatchCallback(response.a, signature))
                }
            }
            is n_2 -> {
                FinalResult(
                    f_2(
                        JalviToMatchException(response.a.a, response.a.b),
                        signature,
                    )
                )
            }
        }
    }

    // Records and matches again for as long as the result asks for a retry.
    private suspend fun pollMatch(startTime: Long, tagId: r5.b_2): Pair<p_2<s5.b_2, s5.c_2>, q_2> {
        var tailoredStartTime = startTime
        var signature = signatureRequester.a(tailoredStartTime)
        var result = catalogMatcher.a(signature)

        while (true) {
            val canContinue = when (result) {
                is n_2 -> when {
                    // config must be an m_2 here or the cast throws. With start 2000 and b 5000
                    // there is one more round at 5000, and then 5000 < 5000 ends the loop.
                    result.a.c -> Pair(
                        tailoredStartTime < (config as m_2).b,
                        (config as m_2).b
                    )
                    else -> Pair(false, 0L)
                }

                is o_2 -> Pair(true, result.a.b ?: 0L)
            }

            if (!canContinue.first) break
            tailoredStartTime = canContinue.second

            // An o_2 records again only with no intermission, a positive retry delay and an empty
            // a; for example, b 1500 and c 0 record again from 1500.
            val shouldRecordAgain = when (result) {
                is n_2 -> result.a.c
                is o_2 -> {
                    val data = result.a
                    val retryDelay = data.b
                    val isRetryAvailable = retryDelay != null && retryDelay > 0
                    val hasNoIntermission = data.c == 0

                    hasNoIntermission && isRetryAvailable && data.a.isEmpty()
                }
            }

            if (!shouldRecordAgain) break
            signature = signatureRequester.a(tailoredStartTime)
            result = catalogMatcher.a(signature)
        }

        // The signature returned is the one the final result was matched from.
        return Pair(result, signature)
    }
}
