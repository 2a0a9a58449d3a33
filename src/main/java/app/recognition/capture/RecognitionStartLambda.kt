package app.recognition.capture

import com.at.recognition.ShazamActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flow

// Wraps the audio recording loop in a flow and starts a streaming recognition session with it.
class RecognitionStartLambda(
    private val activity: ShazamActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flow is cold, so the recording loop runs only once the streaming session starts
        // collecting it.
        val signatureFlow = flow { with(AudioRecordingLoop(activity)) { recordAudio() } }
        JalviToRecognizer.startStreaming(activity, scope, signatureFlow)
    }
}
