/*
 * Handles audio focus changes for the player service, but only while the current item is a video
 * and a player manager exists. Transient loss pauses playback and sets resumeOnFocus. Ducking
 * lowers the volume and records that in buffering. A gain either restores the volume or
 * re-requests focus and restarts playback. Both flags live on the service and carry state between
 * callbacks.
 */
package app.player

import android.media.AudioManager
import com.at.player.PlayerService

@Suppress("DEPRECATION")
class AudioFocusListener(val service: PlayerService) : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        service.apply {
            if (!PlayerService.isCurrentVideo()) return
            PlayerService.playerManager?.let { playerManager ->
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        if (playerManager.isPlaying()) {
                            playerManager.pausePlayback()
                            // This is only set when playback was running, so a later gain never
                            // starts something the user had paused.
                            resumeOnFocus = true
                        }
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        if (playerManager.isPlaying()) {
                            playerManager.player?.volume = 0.8f
                            buffering = true
                        }
                    }
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        // Restoring the ducked volume comes first: if both flags are set,
                        // resumeOnFocus stays set for a later gain.
                        if (buffering) {
                            playerManager.player?.volume = 1f
                            buffering = false
                        } else if (resumeOnFocus) {
                            if (PlayerService.instance?.requestAudioFocus() == true) {
                                playerManager.mainHandler.post(PlayerTask(playerManager, 1))
                                playerManager.startPlayback()
                            }
                            // This is cleared even when the focus request is refused, so the next
                            // gain does not retry.
                            resumeOnFocus = false
                        }
                    }
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        if (playerManager.isPlaying()) {
                            // Permanent loss sets no resume flag, so a later gain leaves playback
                            // paused.
                            playerManager.pausePlayback()
                        }
                    }
                }
            }
        }
    }
}
