package app.recognition.capture

import com.at.recognition.ShazamActivity
import com.shazam.jalvito.StreamingSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import app.ui.IndexedCollector

// Merges the session's state flow with its channel flow and delivers the results to the activity.
class MergeFlowLambda(
    private val session: StreamingSession,
    private val activity: ShazamActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This cast relies on startStreaming building the session through d6.h_2; any other
        // implementation throws ClassCastException.
        val streamingSession = session as d6.h_2
        val self = Ref.ObjectRef<Any?>()
        self.element = null
        val channelResults = channelFlow(d6.g_2(streamingSession, self, null))
        // With a concurrency of 2, both flows are collected at once and their items reach the
        // activity interleaved.
        flowOf(streamingSession.a, channelResults)
            .flattenMerge(2)
            .collect(IndexedCollector(activity, 5))
    }
}
