/*
 * Stops the AudioPlayer when the track's position marker is reached, then tells the editor
 * session's controller that playback completed; periodic notifications are ignored.
 */
package app.cutter

import android.media.AudioTrack

class PlaybackMarkerListener(val player: AudioPlayer) : AudioTrack.OnPlaybackPositionUpdateListener {
    override fun onMarkerReached(track: AudioTrack) {
        player.stop()
        player.editorSession?.also { session ->
            session.controller.onPlaybackComplete()
        }
    }

    override fun onPeriodicNotification(track: AudioTrack) {
    }

}
