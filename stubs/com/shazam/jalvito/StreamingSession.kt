// Stand-in for the recognition SDK's streaming session (com.shazam.jalvito), which no registry serves.
package com.shazam.jalvito

import com.shazam.sigx.SigX
import jalvito.match.MatchSuccess
import jalvito.match.NoMatchResult
import jalvito.match.RecognitionOutcome
import jalvito.match.SampleRate
import jalvito.match.Signature2
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.runBlocking
import timing.OffsetTimestamp

/**
 * Takes microphone PCM through [matchStream]; each time [ATTEMPT_SECONDS] more seconds have
 * arrived, the signature of everything heard so far is matched against the stand-in catalogue.
 * A match ends the session with a [MatchSuccess]; after [LISTEN_SECONDS] without one it ends with
 * a [NoMatchResult]. Audio after the end is ignored.
 */
class StreamingSession(private val rate: SampleRate) {
    private val results = Channel<RecognitionOutcome>(Channel.UNLIMITED)
    private var sigX = SigX(rate.value)
    private var startTimestamp = 0L
    private var lastAttemptSeconds = 0.0
    private var done = false

    @Synchronized
    fun matchStream(data: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long) {
        if (done) return
        if (sigX.getSampleSeconds() == 0.0) startTimestamp = timestampInMs
        sigX.append(data, meaningfulLengthInBytes)
        val heard = sigX.getSampleSeconds()
        if (heard - lastAttemptSeconds < ATTEMPT_SECONDS) return
        lastAttemptSeconds = heard
        val signature = Signature2(
            sigX.getSignature(), (heard * 1000).toLong(), OffsetTimestamp(JalviTo.clock, startTimestamp)
        )
        val outcome = runBlocking { JalviTo.StandIn.match(signature) }
        if (outcome is MatchSuccess || heard >= LISTEN_SECONDS) {
            done = true
            results.trySend(outcome)
            results.close()
        }
    }

    fun recognitionResults(): Flow<RecognitionOutcome> = results.receiveAsFlow()

    companion object {
        const val ATTEMPT_SECONDS = 3.0
        const val LISTEN_SECONDS = 12.0
    }
}
