package app.recognition.capture

import com.at.recognition.ShazamActivity
import com.shazam.jalvito.Session
import com.shazam.jalvito.JalviToResult
import com.shazam.jalvito.SignatureGenerator
import com.shazam.jalvito.StreamingSession
import com.shazam.sigx.SigX
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is a singleton, so job and lastTimestamp are shared by every caller.
 */
object JalviToRecognizer : ze.c_2 {

    var job: Job? = null
    var lastTimestamp: Long = 0L

    suspend fun recognize(
        activity: ShazamActivity,
        catalog: ze.m_2,
        buffer: ByteArray,
        length: Int,
    ) {
        // Prepare Signature
        val generatorResult = withContext(Dispatchers.Default, z5.a_2(ze.a_2.SAMPLE_RATE_48000, null))
        val signatureGenerator: SignatureGenerator =
            (generatorResult as JalviToResult.Success<SignatureGenerator>).a
        val now = System.currentTimeMillis()
        val generator = signatureGenerator as z5.d_2
        generator.c(buffer, length, now)

        val timeSource = generator.e
        val signature: SigX = generator.c
        // If the signature cannot be read, matching still runs on an empty signature with zero
        // duration.
        val signatureHolder = try {
            val binaryData: ByteArray = signature.getSignature()
            // Seconds become milliseconds, e.g. 3 s gives 3000 ms.
            val durationMs = (signature.getSampleSeconds() * 1000L).toLong()
            ze.q_2(
                binaryData,
                durationMs,
                q5.b_2(timeSource, generator.a),
            )
        } catch (e: Exception) {
            ze.q_2(ByteArray(0), 0L, q5.b_2(timeSource, generator.a))
        }

        val sessionResult = a6.b_2.c.k(catalog, ai.a_2())
        val session: Session = (sessionResult as JalviToResult.Success<Session>).a
        val matcher = session as a6.b_2
        val sessionCatalog = matcher.a
        // The locale and token provider below come only from a ze.m_2 catalog, so any other
        // catalog throws.
        if (sessionCatalog !is ze.m_2) {
            throw b.a.a.a.e.e_2("Unsupported Catalog")
        }
        val locale = sessionCatalog.d
        val timeProvider = zh.i_2(locale)
        val developerTokenProvider = sessionCatalog.c
        val signatureProcessor = v0.d_2(
            ai.a_2(),
            developerTokenProvider,
            w5.d_2(
                timeProvider,
                w5.a_2(
                    listOf<w5.c_2>(
                        w5.e_2(0),
                        w5.e_2(1),
                    ),
                ),
            ),
        )

        val result = a6.d_2(
            t5.e_2(
                signatureProcessor,
                u5.b_2(1, x5.a_2.a),
            ),
            u5.a_2(0),
        ).a(signatureHolder)
        activity.recognizeAudio(result as ze.i_2, false)
    }

    suspend fun startStreaming(
        activity: ShazamActivity,
        scope: CoroutineScope,
        signatureFlow: Flow<Any?>
    ) {
        val catalog = ze.m_2(this, Locale.getDefault())

        // Start recognition
        val result = d6.h_2.i.a(catalog, ze.a_2.SAMPLE_RATE_48000, 1920)

        val session: StreamingSession = (result as JalviToResult.Success<StreamingSession>).a
        // Both coroutines run in the caller's scope, so cancelling it stops audio input and result
        // delivery together.
        scope.launch(CollectSignatureLambda(signatureFlow, session))
        scope.launch(MergeFlowLambda(session, activity))
    }
}
