package app.player

import app.actions2.PlaybackController
import app.playlist.Playlist
import app.track.Track

/**
 * The split screen's second player, picked from a track's menu or from the question a video tap
 * asks. The first commit holds no second player view, so the track plays in the app's player.
 */
object SplitScreen {
    @JvmStatic
    fun play(track: Track) {
        val playlist = Playlist()
        playlist.tracks.add(track)
        PlaybackController.loadPlaylist(playlist, 1, 0, 0L)
    }
}
