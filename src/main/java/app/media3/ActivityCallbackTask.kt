/*
 * Hands a playlist to the main activity's openPlaylist when execute runs.
 */
package app.media3

import app.playlist.Playlist
import com.at.MainActivity

class ActivityCallbackTask(
    private val activity: MainActivity,
    private val playlist: Playlist
) {
    suspend fun execute() {
        activity.openPlaylist(playlist)
    }
}
