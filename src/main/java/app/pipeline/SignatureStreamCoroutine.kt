/*
 * Runs the endless loop that feeds match results into a producer channel. Each turn waits for the
 * match loop's next result and replaces the update collector with one for that result. It then
 * sends the result, passed through two mappers when it is a success, and restarts signature
 * production. It keeps going until the scope is cancelled or a call throws.
 */
package app.pipeline

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlin.jvm.internal.Ref
import sdk.MatchResult
import jalvito.match.MatchSuccess

internal class SignatureStreamCoroutine(
    val publisher: MatchPublisher,
    val jobRef: Ref.ObjectRef<Job?>
) {
    suspend fun run(scope: ProducerScope<MatchResult>) {
        while (true) {
            // Yielding at the top of each turn lets cancellation of the producer stop the loop
            // between results.
            yield()
            val nextResult = publisher.matchLoop.nextResult()

            // Only the collector for the latest result keeps running
            jobRef.element?.cancel()
            jobRef.element = scope.launch {
                CatalogCollectCoroutine(this@SignatureStreamCoroutine, scope, nextResult).run()
            }

            var result = nextResult
            if (result is MatchSuccess) {
                val match = publisher.matchMapper.invoke(result) as MatchSuccess
                result = publisher.resultMapper.invoke(match) as MatchResult
            }
            scope.send(result)
            // Restarting after the send means the next signature is only taken once the channel
            // has accepted this result.
            publisher.signatureProducer.restart()
        }
    }
}
