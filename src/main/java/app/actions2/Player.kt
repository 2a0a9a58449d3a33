package app.actions2

import com.at.player.PlayerService
import app.playlist.Playlist
import app.track.Track

/** The player state the list rows read, and the start of a playlist from a list page. */
object Player {

    /** Playing, or a stop was asked for and has not happened yet (as the media buttons read it). */
    val isPlaying: Boolean
        get() = PlaybackController.isStopRequested || PlayerService.playerManager?.isPlaying() == true

    fun currentTrack(): Track = PlaybackController.getCurrentTrack()

    /** Loads [playlist] at [playlistPosition] and [positionMs]; [startPlay] 1 starts playback. */
    fun play(playlist: Playlist, startPlay: Int, playlistPosition: Int, positionMs: Long) {
        PlaybackController.loadPlaylist(playlist, startPlay, playlistPosition, positionMs)
    }

    /** A service is up and the player has a list loaded. */
    fun isReady(): Boolean = PlayerService.instance != null && PlaybackController.playlist.hasTracks()
}
