// Stand-in for the recognition SDK's entry point (com.shazam.jalvito), which no registry serves.
// Matching runs on this machine against a catalogue of signatures that a test (or the app's
// owner) registers through JalviTo.StandIn, instead of the SDK's server.
package com.shazam.jalvito

import com.shazam.sigx.SigX
import jalvito.match.Catalog
import jalvito.match.MatchSuccess
import jalvito.match.MatchedMediaItem
import jalvito.match.MediaItem2
import jalvito.match.NoMatchResult
import jalvito.match.RecognitionOutcome
import jalvito.match.RecognitionResult
import jalvito.match.ResultSuccess
import jalvito.match.SampleRate
import jalvito.match.Signature2
import timing.OffsetTimestamp
import timing.TimeProvider

object JalviTo {
    internal val clock = object : TimeProvider {
        override fun currentTimeMillis(): Long = System.currentTimeMillis()
    }

    fun createStreamingSession(catalog: Catalog, rate: SampleRate, readBufferSize: Int): RecognitionResult =
        ResultSuccess(StreamingSession(rate))

    fun createSignatureGenerator(rate: SampleRate): RecognitionResult = ResultSuccess(SignatureGenerator(rate))

    fun createSession(catalog: Catalog): RecognitionResult = ResultSuccess(Session(catalog))

    /** The stand-in's catalogue: reference signatures and the media item each one stands for. */
    object StandIn {
        /** Share of sounding frames that must agree for a match. */
        var threshold = 0.6f

        private class Entry(val signature: ByteArray, val parameters: Map<String, Any?>)

        private val entries = mutableListOf<Entry>()

        /**
         * Adds a track from its 16-bit mono PCM; [parameters] use the SDK's keys (`sh_title`,
         * `sh_artist`, ...).
         */
        @Synchronized
        fun register(pcm: ByteArray, sampleRate: Int, parameters: Map<String, Any?>) {
            val sig = SigX(sampleRate)
            sig.append(pcm, pcm.size)
            entries.add(Entry(sig.getSignature(), parameters))
        }

        @Synchronized
        fun clear() = entries.clear()

        /** The best catalogue entry at or above [threshold], else no match. */
        @Synchronized
        fun match(signature: Signature2): RecognitionOutcome {
            var best: Entry? = null
            var bestScore = 0f
            for (entry in entries) {
                val score = SigX.similarity(signature.dataRepresentation, entry.signature)
                if (score > bestScore) {
                    bestScore = score
                    best = entry
                }
            }
            if (best == null || bestScore < threshold) return NoMatchResult(signature)
            val timestamp = signature.audioStartTimestamp ?: OffsetTimestamp(clock, 0L)
            val item = MatchedMediaItem(timestamp, MediaItem2(best.parameters), null, null, bestScore)
            return MatchSuccess(listOf(item), signature)
        }
    }
}
