/*
 * Feeds each value of the signature flow into the streaming session through an IndexedCollector,
 * run as a coroutine block; a SecurityException during collection is reported instead of
 * propagating.
 */
package app.recognition.capture

import com.shazam.jalvito.StreamingSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import app.actions2.CrashReporter
import app.ui.IndexedCollector

// Collects the signature flow into the streaming session.
class CollectSignatureLambda(
    private val flow: Flow<Any?>,
    private val session: StreamingSession,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            flow.collect(IndexedCollector(session, 4))
        } catch (e: SecurityException) {
            CrashReporter.report(e, false)
        }
    }
}
