/*
 * Opens the given station in the main activity, and returns without action when the activity is
 * null, destroyed or finishing.
 */
package app.search

import app.playlist.Playlist
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class StationOpener(
    private val activity: MainActivity?,
    private val station: Playlist,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (activity == null || activity.isDestroyed) {
            return
        }
        if (activity.isFinishing) {
            return
        }
        activity.openPlaylist(station)
    }
}
