/*
 * Turns recorded audio into recognition results using the JalviTo library, in one of two ways.
 * recognize builds a single signature from a PCM buffer, matches it in a session made from the
 * given catalog and passes the result to the activity. startStreaming opens a streaming session
 * and launches two coroutines in the caller's scope: one feeds signatures in, the other delivers
 * results out. Each JalviTo result is cast straight to ResultSuccess, so a failed result throws
 * ClassCastException.
 */
package app.recognition.capture

import com.at.recognition.ShazamActivity
import com.shazam.jalvito.DeveloperTokenProvider
import com.shazam.jalvito.JalviTo
import com.shazam.jalvito.JalviToException
import com.shazam.jalvito.Session
import com.shazam.jalvito.SignatureGenerator
import com.shazam.jalvito.StreamingSession
import com.shazam.sigx.SigX
import java.util.Locale
import jalvito.match.ResultSuccess
import jalvito.match.SampleRate
import jalvito.match.SessionCatalog
import jalvito.match.Signature2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timing.OffsetTimestamp

object JalviToRecognizer : DeveloperTokenProvider {

    var job: Job? = null
    var lastTimestamp: Long = 0L

    suspend fun recognize(
        activity: ShazamActivity,
        catalog: SessionCatalog,
        buffer: ByteArray,
        length: Int,
    ) {
        // Prepare Signature
        val generatorResult = withContext(Dispatchers.Default) {
            // Signature generation runs on the Default dispatcher, and the generator is set to
            // 48000 Hz, so the buffer is read at that rate.
            JalviTo.createSignatureGenerator(SampleRate.SAMPLE_RATE_48000)
        }
        val signatureGenerator: SignatureGenerator =
            (generatorResult as ResultSuccess).data as SignatureGenerator
        val now = System.currentTimeMillis()
        val generator = signatureGenerator
        generator.append(buffer, length, now)

        val timeSource = generator.timeProvider
        val signature: SigX = generator.sigX
        val signatureHolder = try {
            val binaryData: ByteArray = signature.getSignature()
            // Seconds become milliseconds and are truncated; for example, 3.2545 s gives 3254 ms.
            val durationMs = (signature.getSampleSeconds() * 1000L).toLong()
            Signature2(
                binaryData,
                durationMs,
                OffsetTimestamp(timeSource, generator.startTimestamp),
            )
        } catch (e: Exception) {
            // If reading the signature fails, an empty signature with zero duration is matched
            // instead of stopping recognition.
            Signature2(ByteArray(0), 0L, OffsetTimestamp(timeSource, generator.startTimestamp))
        }

        val sessionResult = JalviTo.createSession(catalog)
        val session: Session = (sessionResult as ResultSuccess).data as Session
        // The locale and token provider come only from a SessionCatalog, so any other catalog
        // throws.
        if (session.catalog !is SessionCatalog) {
            // The exception is thrown after the session is created but before any match, so no
            // result reaches the activity.
            throw JalviToException(1, IllegalArgumentException("Unsupported Catalog"))
        }

        val result = session.match(signatureHolder)
        // The match result goes to the activity on whichever dispatcher called recognize, because
        // only signature generation was moved to Default.
        activity.recognizeAudio(result, false)
    }

    suspend fun startStreaming(
        activity: ShazamActivity,
        scope: CoroutineScope,
        signatureFlow: Flow<Any?>
    ) {
        // The catalog names this object as its token provider and uses the device's default
        // locale.
        val catalog = SessionCatalog(this, Locale.getDefault())

        // Start recognition
        val result = JalviTo.createStreamingSession(catalog, SampleRate.SAMPLE_RATE_48000, 1920)

        val session: StreamingSession = (result as ResultSuccess).data as StreamingSession
        // Both coroutines share the caller's scope and run at the same time, so cancelling that
        // scope stops both feeding and delivery.
        scope.launch(block = CollectSignatureLambda(signatureFlow, session))
        scope.launch(block = MergeFlowLambda(session, activity))
    }
}
