/*
 * Forwards follow-up updates for one match result into the producer channel it shares with the
 * stream loop. For a success, the stream's publisher maps the result to an updates object. If that
 * object has no source, nothing is sent. Otherwise an updates coroutine emits into a cold flow,
 * and each item is sent in turn. A non-success result sends nothing.
 */
package app.pipeline

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import sdk.MatchResult
import jalvito.match.MatchSuccess
import updates.MatchUpdates
import updates.MatchUpdatesCoroutine

internal class CatalogCollectCoroutine(
    val streamCoroutine: SignatureStreamCoroutine,
    val producerScope: ProducerScope<MatchResult>,
    val result: MatchResult
) {

    suspend fun run() {
        if (this.result is MatchSuccess) {
            val updates = streamCoroutine.publisher.updatesMapper.invoke(this.result) as MatchUpdates
            val updatesFlow: Flow<MatchResult> = if (updates.source == null) {
                emptyFlow()
            } else {
                val emitter = MatchUpdatesCoroutine(updates)
                flow { emitter.run(this) }
            }

            updatesFlow.collect { producerScope.send(it) }
        }
    }
}
