/*
 * Loads the stored tracks into a new playlist on the database executor, then switches to the main
 * thread to pass it to ShowPopularPlaylistTask. That task plays the list, or starts a
 * popular-music search when it is empty. The read finishes before the hand-off, so the task always
 * sees the filled list.
 */
package app.player

import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.database.RefreshTracksTask
import app.playlist.Playlist
import com.at.player.PlayerService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlayFallbackTask(
    private val service: PlayerService,
    private val playerSlot: Int,
    private val callback: MediaSessionCallback,
) {
    suspend fun run() {
        val playlist = Playlist()
        withContext(DbExecutors.executor) {
            DatabaseReadAction(service) { RefreshTracksTask(playlist)(it) }
        }
        withContext(Dispatchers.Main) {
            ShowPopularPlaylistTask(playlist, playerSlot, callback).run()
        }
    }
}
