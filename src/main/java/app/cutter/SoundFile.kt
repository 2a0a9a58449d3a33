package app.cutter

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * An audio file decoded to 16-bit PCM for the ringtone cutter: its interleaved samples, a gain for
 * each frame of [SAMPLES_PER_FRAME] samples that the waveform is drawn from, and writers for a cut
 * of it.
 */
class SoundFile private constructor(val file: File) {

    /** Told how much of the file has been read; returning false stops the reading. */
    interface ProgressListener {
        fun reportProgress(fractionComplete: Double): Boolean
    }

    /** Upper-case file extension, for example "MP3". */
    var fileType = ""
    var sampleRate = 0
    var channels = 0
    var avgBitrateKbps = 0

    /** Number of samples per channel. */
    var numSamples = 0

    /** Interleaved samples of all channels. */
    var samples: ShortBuffer = ShortBuffer.allocate(0)

    /** Square root of the loudest sample of each frame. */
    var frameGains = IntArray(0)

    val numFrames: Int
        get() = frameGains.size

    val samplesPerFrame: Int
        get() = SAMPLES_PER_FRAME

    /**
     * Decodes the first audio track with MediaExtractor and MediaCodec. A cancelled read keeps
     * the samples read so far.
     */
    private fun read(listener: ProgressListener?) {
        val extractor = MediaExtractor()
        extractor.setDataSource(file.path)
        var format: MediaFormat? = null
        for (i in 0 until extractor.trackCount) {
            val trackFormat = extractor.getTrackFormat(i)
            if (trackFormat.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                extractor.selectTrack(i)
                format = trackFormat
                break
            }
        }
        if (format == null) {
            extractor.release()
            throw IOException("No audio track in $file")
        }
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L

        val codec = try {
            MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        } catch (e: Exception) {
            extractor.release()
            throw e
        }
        try {
            codec.configure(format, null, null, 0)
            codec.start()
        } catch (e: Exception) {
            codec.release()
            extractor.release()
            throw e
        }
        // room for the expected length plus a second; grown when the estimate is short
        var pcm = ByteBuffer.allocate(
            max(1L, (durationUs / 1000000L + 1) * sampleRate * channels * 2).toInt()
        )
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        var outputDone = false
        var bytesRead = 0L
        val fileSize = file.length()
        try {
            while (!outputDone) {
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val input = codec.getInputBuffer(inIndex)!!
                        val size = extractor.readSampleData(input, 0)
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                            bytesRead += size
                            if (listener != null && fileSize > 0 &&
                                !listener.reportProgress(min(1.0, bytesRead.toDouble() / fileSize))
                            ) {
                                break
                            }
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex >= 0) {
                    if (info.size > 0) {
                        val output = codec.getOutputBuffer(outIndex)!!
                        output.position(info.offset)
                        output.limit(info.offset + info.size)
                        if (pcm.remaining() < info.size) {
                            // half as much again, and at least this buffer
                            val grown = ByteBuffer.allocate(pcm.capacity() + max(pcm.capacity() / 2, info.size))
                            pcm.flip()
                            grown.put(pcm)
                            pcm = grown
                        }
                        pcm.put(output)
                    }
                    codec.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        outputDone = true
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // the decoder's own rate and channel count win over the container's
                    val outFormat = codec.outputFormat
                    if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    }
                    if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    }
                }
            }
        } finally {
            codec.stop()
            codec.release()
            extractor.release()
        }

        pcm.flip()
        samples = pcm.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        channels = max(1, channels)
        numSamples = samples.limit() / channels
        val seconds = if (sampleRate > 0) numSamples.toDouble() / sampleRate else 0.0
        avgBitrateKbps = if (seconds > 0) (fileSize * 8 / seconds / 1000).toInt() else 0
        computeFrameGains()
    }

    private fun computeFrameGains() {
        val frames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME
        val gains = IntArray(frames)
        for (frame in 0 until frames) {
            var loudest = 0
            val first = frame * SAMPLES_PER_FRAME
            val last = min(numSamples, first + SAMPLES_PER_FRAME)
            for (i in first until last) {
                // the mean level of the channels at this sample
                var sum = 0
                for (c in 0 until channels) {
                    sum += abs(samples.get(i * channels + c).toInt())
                }
                loudest = max(loudest, sum / channels)
            }
            gains[frame] = sqrt(loudest.toDouble()).toInt()
        }
        frameGains = gains
    }

    private fun msToSample(ms: Int): Int = (ms.toLong() * sampleRate / 1000).toInt().coerceIn(0, numSamples)

    /**
     * Writes startMs to startMs + lengthMs of an MP3 file as MP3 by copying its frames, without
     * re-encoding. Other formats can't be written this way and throw, so the caller writes WAV.
     */
    fun writeFile(outFile: File, startMs: Int, lengthMs: Int) {
        if (fileType != "MP3") {
            throw IOException("$fileType can't be written as MP3")
        }
        val data = file.readBytes()
        val startSample = startMs.toLong() * sampleRate / 1000
        val endSample = (startMs.toLong() + lengthMs) * sampleRate / 1000
        var pos = 0
        // an ID3v2 tag: 10 header bytes, a sync-safe size, and 10 more with a footer
        if (data.size >= 10 && data[0] == 'I'.code.toByte() && data[1] == 'D'.code.toByte() && data[2] == '3'.code.toByte()) {
            val size = (data[6].toInt() and 0x7f shl 21) or (data[7].toInt() and 0x7f shl 14) or
                    (data[8].toInt() and 0x7f shl 7) or (data[9].toInt() and 0x7f)
            pos = 10 + size + if (data[5].toInt() and 0x10 != 0) 10 else 0
        }
        var sample = 0L
        var frames = 0
        var firstFrame = true
        FileOutputStream(outFile).use { out ->
            while (pos + 4 <= data.size) {
                val header = Mp3FrameHeader.parse(data, pos)
                if (header == null || pos + header.length > data.size) {
                    // not a frame: look for the next sync word
                    pos++
                    continue
                }
                // a leading Xing or Info frame holds the stream's length, no audio
                if (firstFrame && isInfoFrame(data, pos, header.length)) {
                    firstFrame = false
                    pos += header.length
                    continue
                }
                firstFrame = false
                if (sample >= startSample && sample < endSample) {
                    out.write(data, pos, header.length)
                    frames++
                }
                sample += header.samples
                pos += header.length
            }
        }
        if (frames == 0) {
            throw IOException("No MP3 frames in the cut of $file")
        }
    }

    private fun isInfoFrame(data: ByteArray, pos: Int, length: Int): Boolean {
        val text = String(data, pos, min(length, 64), Charsets.ISO_8859_1)
        return text.contains("Xing") || text.contains("Info")
    }

    /** Writes startMs to startMs + lengthMs of the decoded samples as a 16-bit PCM WAV file. */
    fun writeWavFile(outFile: File, startMs: Int, lengthMs: Int) {
        val first = msToSample(startMs)
        val last = msToSample(startMs + lengthMs)
        val count = max(0, last - first) * channels
        val dataBytes = count * 2
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray(Charsets.US_ASCII))
        header.putInt(36 + dataBytes)
        header.put("WAVE".toByteArray(Charsets.US_ASCII))
        header.put("fmt ".toByteArray(Charsets.US_ASCII))
        header.putInt(16)
        header.putShort(1) // PCM
        header.putShort(channels.toShort())
        header.putInt(sampleRate)
        header.putInt(sampleRate * channels * 2)
        header.putShort((channels * 2).toShort())
        header.putShort(16)
        header.put("data".toByteArray(Charsets.US_ASCII))
        header.putInt(dataBytes)
        FileOutputStream(outFile).use { out ->
            out.write(header.array())
            val chunk = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN)
            val source = samples.duplicate()
            source.position(first * channels)
            var left = count
            while (left > 0) {
                chunk.clear()
                val n = min(left, chunk.capacity() / 2)
                for (i in 0 until n) {
                    chunk.putShort(source.get())
                }
                out.write(chunk.array(), 0, n * 2)
                left -= n
            }
        }
    }

    /** Length and sample count of one MPEG audio Layer III frame. */
    private class Mp3FrameHeader(val length: Int, val samples: Int) {
        companion object {
            private val BITRATES_V1 = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
            private val BITRATES_V2 = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)
            private val RATES_V1 = intArrayOf(44100, 48000, 32000)

            /** The frame header at pos, or null when there is none. */
            fun parse(data: ByteArray, pos: Int): Mp3FrameHeader? {
                val b1 = data[pos + 1].toInt() and 0xff
                val b2 = data[pos + 2].toInt() and 0xff
                if (data[pos].toInt() and 0xff != 0xff || b1 and 0xe0 != 0xe0) return null
                val version = b1 shr 3 and 3 // 3 MPEG 1, 2 MPEG 2, 0 MPEG 2.5
                val layer = b1 shr 1 and 3 // 1 Layer III
                val bitrateIndex = b2 shr 4
                val rateIndex = b2 shr 2 and 3
                if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) return null
                val padding = b2 shr 1 and 1
                val rate = when (version) {
                    3 -> RATES_V1[rateIndex]
                    2 -> RATES_V1[rateIndex] / 2
                    else -> RATES_V1[rateIndex] / 4
                }
                return if (version == 3) {
                    Mp3FrameHeader(144000 * BITRATES_V1[bitrateIndex] / rate + padding, 1152)
                } else {
                    Mp3FrameHeader(72000 * BITRATES_V2[bitrateIndex] / rate + padding, 576)
                }
            }
        }
    }

    companion object {
        const val SAMPLES_PER_FRAME = 1024
        private const val TIMEOUT_US = 10000L
        private val EXTENSIONS = arrayOf("mp3", "wav", "m4a", "aac", "3gp", "3gpp", "amr", "ogg", "flac")

        /**
         * Reads the file at path. Null when its extension is not one of the audio types read here;
         * a missing or unreadable file throws.
         */
        @JvmStatic
        fun create(path: String, listener: ProgressListener?): SoundFile? {
            val file = File(path)
            if (!file.exists()) {
                throw FileNotFoundException(path)
            }
            val extension = file.name.substringAfterLast('.', "").lowercase(Locale.US)
            if (extension !in EXTENSIONS) {
                return null
            }
            val soundFile = SoundFile(file)
            soundFile.fileType = extension.uppercase(Locale.US)
            soundFile.read(listener)
            return soundFile
        }
    }
}
