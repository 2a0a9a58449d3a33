// Stand-in for the recognition SDK's signature generator (com.shazam.jalvito), which no registry serves.
package com.shazam.jalvito

import com.shazam.sigx.SigX
import jalvito.match.SampleRate
import jalvito.match.Signature2
import timing.OffsetTimestamp
import timing.TimeProvider

/** Turns appended PCM into a [Signature2]; the first append fixes the audio start time. */
class SignatureGenerator(rate: SampleRate) {
    val timeProvider: TimeProvider = JalviTo.clock
    var startTimestamp: Long = 0L
    val sigX = SigX(rate.value)

    fun append(data: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long) {
        if (sigX.getSampleSeconds() == 0.0) startTimestamp = timestampInMs
        sigX.append(data, meaningfulLengthInBytes)
    }

    fun generateSignature(): Signature2 = Signature2(
        sigX.getSignature(),
        (sigX.getSampleSeconds() * 1000L).toLong(),
        OffsetTimestamp(timeProvider, startTimestamp),
    )
}
