// Stand-in for the recognition SDK's signature engine (com.shazam.sigx), which no registry serves.
// It builds a small spectral fingerprint from 16-bit mono PCM and compares two fingerprints.
package com.shazam.sigx

import java.io.ByteArrayOutputStream
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Fingerprint of the PCM appended to it: for every frame of [FRAME_MS] ms, the strongest of
 * [BANDS] frequency bands (Goertzel filters between 200 Hz and 4 kHz) and whether the frame's
 * energy rose against the previous frame. Frames quieter than a floor are marked silent.
 */
class SigX(private val sampleRate: Int) {
    private val frameSamples = sampleRate * FRAME_MS / 1000
    private val pending = ShortArray(frameSamples)
    private var pendingCount = 0
    private var totalSamples = 0L
    private var lastEnergy = 0.0
    private val codes = ByteArrayOutputStream()

    /** Appends [length] bytes of little-endian 16-bit mono PCM. */
    fun append(pcm: ByteArray, length: Int) {
        var i = 0
        while (i + 1 < length) {
            pending[pendingCount++] = ((pcm[i].toInt() and 0xff) or (pcm[i + 1].toInt() shl 8)).toShort()
            totalSamples++
            if (pendingCount == frameSamples) {
                codes.write(frameCode())
                pendingCount = 0
            }
            i += 2
        }
    }

    private fun frameCode(): Int {
        var energy = 0.0
        for (s in pending) energy += s.toDouble() * s
        energy = sqrt(energy / frameSamples)
        if (energy < SILENCE_RMS) {
            lastEnergy = energy
            return SILENT.toInt()
        }
        var best = 0
        var bestPower = -1.0
        for (band in 0 until BANDS) {
            val freq = 200.0 * Math.pow(20.0, band / (BANDS - 1.0))
            val coeff = 2 * cos(2 * PI * freq / sampleRate)
            var s1 = 0.0
            var s2 = 0.0
            for (s in pending) {
                val s0 = s + coeff * s1 - s2
                s2 = s1
                s1 = s0
            }
            val power = s1 * s1 + s2 * s2 - coeff * s1 * s2
            if (power > bestPower) {
                bestPower = power
                best = band
            }
        }
        val rising = if (energy > lastEnergy * 1.1) 0x40 else 0
        lastEnergy = energy
        return best or rising
    }

    /** One byte per complete frame. */
    fun getSignature(): ByteArray = codes.toByteArray()

    fun getSampleSeconds(): Double = totalSamples.toDouble() / sampleRate

    companion object {
        const val FRAME_MS = 50
        const val BANDS = 24
        const val SILENT: Byte = 0x7f
        private const val SILENCE_RMS = 40.0

        /**
         * Best share (0..1) of the query's sounding frames whose band equals the reference's at
         * the same place, over every alignment of the query inside the reference.
         */
        fun similarity(query: ByteArray, reference: ByteArray): Float {
            if (query.isEmpty() || reference.isEmpty()) return 0f
            var best = 0f
            val lastStart = maxOf(0, reference.size - query.size)
            for (start in 0..lastStart) {
                var sounding = 0
                var same = 0
                for (i in query.indices) {
                    val r = start + i
                    if (r >= reference.size) break
                    if (query[i] == SILENT) continue
                    sounding++
                    if ((query[i].toInt() and 0x3f) == (reference[r].toInt() and 0x3f)) same++
                }
                // Fewer than two seconds of sound is too little to decide on.
                if (sounding * FRAME_MS < 2000) continue
                val score = same.toFloat() / sounding
                if (score > best) best = score
            }
            return best
        }
    }
}
