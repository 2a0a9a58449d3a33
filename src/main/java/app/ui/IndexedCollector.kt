package app.ui

import app.recognition.capture.AudioChunk
import com.at.recognition.ShazamActivity
import com.shazam.jalvito.StreamingSession
import jalvito.match.RecognitionOutcome
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector whose [kind] picks what each value does: 4 feeds recorded audio chunks to a
 * streaming recognition session, 5 hands recognition results to the recognition screen.
 */
class IndexedCollector(private val target: Any, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            4 -> {
                val chunk = value as AudioChunk
                (target as StreamingSession).matchStream(chunk.buffer, chunk.meaningfulLengthInBytes, chunk.timestamp)
            }
            5 -> (target as ShazamActivity).recognizeAudio(value as RecognitionOutcome?, false)
        }
    }
}
