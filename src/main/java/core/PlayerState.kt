package core

import app.actions2.Player
import app.actions2.PlaybackController
import com.at.player.PlayerService

/**
 * What the player is doing, as the track list reads it before starting a video or web track.
 */
object PlayerState {

    /** Playing, or a stop was asked for and has not happened yet. */
    @JvmStatic
    fun isPlaying(): Boolean = Player.isPlaying

    /** The current track plays in the audio player: it is neither a video nor a web track. */
    @JvmStatic
    val audioOnly: Boolean
        get() = !PlayerService.isCurrentVideo() && !PlaybackController.getCurrentTrack().isYouTube
}
