package app.cutter

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.at.components.cutter.MediaEditActivity
import java.nio.ShortBuffer

/**
 * Plays the decoded samples of a [SoundFile] through a streaming AudioTrack fed by a thread, from a
 * position set with [seekTo] to the end of the file. When the end is reached the player stops and
 * the editor of [editorSession] is told.
 */
class AudioPlayer(soundFile: SoundFile) {

    /** The editor that is told when playback reaches the end of the file. */
    class EditorSession(val controller: MediaEditActivity)

    var editorSession: EditorSession? = null

    private val samples: ShortBuffer = soundFile.samples.duplicate()
    private val sampleRate = soundFile.sampleRate
    private val channels = soundFile.channels
    private val numSamples = soundFile.numSamples
    private val buffer: ShortArray
    private val audioTrack: AudioTrack

    /** Sample (per channel) that playback starts from. */
    private var playbackStart = 0
    private var playThread: Thread? = null

    @Volatile
    private var keepPlaying = false

    init {
        val channelConfig = if (channels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        var bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
        // at least one second of audio, so the feeding thread keeps ahead of the track
        if (bufferSize < channels * sampleRate * 2) {
            bufferSize = channels * sampleRate * 2
        }
        buffer = ShortArray(bufferSize / 2)
        @Suppress("DEPRECATION")
        audioTrack = AudioTrack(
            AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
            buffer.size * 2, AudioTrack.MODE_STREAM
        )
        // The marker is at the last sample, counted from where playback starts.
        audioTrack.notificationMarkerPosition = numSamples - 1
        audioTrack.setPlaybackPositionUpdateListener(PlaybackMarkerListener(this))
    }

    val isPlaying: Boolean
        get() = audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING

    val isPaused: Boolean
        get() = audioTrack.playState == AudioTrack.PLAYSTATE_PAUSED

    fun start() {
        if (isPlaying) {
            return
        }
        if (isPaused) {
            audioTrack.play()
            return
        }
        keepPlaying = true
        audioTrack.flush()
        audioTrack.play()
        playThread = Thread {
            val source = samples.duplicate()
            source.position(playbackStart * channels)
            val limit = numSamples * channels
            while (source.position() < limit && keepPlaying) {
                val left = limit - source.position()
                if (left >= buffer.size) {
                    source.get(buffer)
                } else {
                    // the last, short buffer is padded with silence
                    buffer.fill(0, left, buffer.size)
                    source.get(buffer, 0, left)
                }
                audioTrack.write(buffer, 0, buffer.size)
            }
        }.also { it.start() }
    }

    fun pause() {
        if (isPlaying) {
            audioTrack.pause()
        }
    }

    fun stop() {
        if (isPlaying || isPaused) {
            keepPlaying = false
            audioTrack.pause()
            audioTrack.stop()
            playThread?.let {
                try {
                    it.join()
                } catch (e: InterruptedException) {
                }
            }
            playThread = null
            audioTrack.flush()
        }
    }

    fun release() {
        stop()
        audioTrack.release()
    }

    /** Moves playback to ms from the start of the file; a playing track goes on from there. */
    fun seekTo(ms: Int) {
        val wasPlaying = isPlaying
        stop()
        playbackStart = (ms.toLong() * sampleRate / 1000).toInt().coerceIn(0, numSamples)
        audioTrack.notificationMarkerPosition = numSamples - 1 - playbackStart
        if (wasPlaying) {
            start()
        }
    }

    /** Position in ms from the start of the file. */
    fun getCurrentPosition(): Int =
        ((playbackStart + audioTrack.playbackHeadPosition) * 1000.0 / sampleRate).toInt()
}
