package app.recognition.capture

import com.at.recognition.ShazamActivity
import com.shazam.jalvito.StreamingSession
import kotlinx.coroutines.CoroutineScope
import app.ui.IndexedCollector

// Delivers the streaming session's results to the activity.
class MergeFlowLambda(
    private val session: StreamingSession,
    private val activity: ShazamActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The session delivers its results as one flow; each reaches the activity in turn.
        session.recognitionResults()
            .collect(IndexedCollector(activity, 5))
    }
}
