/*
 * Plays the given playlist from its first track at 0 ms when it has tracks. Otherwise it asks the
 * callback to search for the localized popular-music string on the same player slot.
 * PlayFallbackTask runs it on the main thread.
 */
package app.player

import app.actions2.PlaybackController
import app.core.AppContext
import app.playlist.Playlist
import atradio.app.R
import com.at.components.options.Options

class ShowPopularPlaylistTask(
    private val playlist: Playlist,
    private val playerSlot: Int,
    private val callback: MediaSessionCallback,
) {
    fun run() {
        if (playlist.hasTracks()) {
            Options.playlistPosition = 0
            Options.positionMs = 0
            PlaybackController.loadPlaylist(playlist, playerSlot, Options.playlistPosition, Options.positionMs)
        } else {
            // Nothing stored yet: search for popular music instead
            val query = AppContext.application?.getString(R.string.popular_music) ?: ""
            callback.startSearchPlayback(playerSlot, query)
        }
    }
}
