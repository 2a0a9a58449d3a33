package app.ui

import app.actions2.PlaybackController

/**
 * The playback session the track list ends before a video or web track starts.
 */
object PlaybackSession {

    /** Stops the current playback; the player overlay stays unless the current track is a video. */
    @JvmStatic
    fun stop() = PlaybackController.stopPlayback(false)
}
