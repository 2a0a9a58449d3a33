package app.cutter

/**
 * Told by the waveform view of the ringtone cutter about touches on it and after each drawing.
 * Pinch zoom and fling go to the editor through their own gesture listeners.
 */
interface Notifier {
    fun onWaveformTouchStart(x: Float)

    fun onWaveformTouchMove(x: Float)

    fun onWaveformTouchEnd()

    fun onWaveformDraw()
}
