/*
 * Saves the current playback playlist's tracks through SaveTracksCoroutine on the IO dispatcher,
 * suspending until that call returns.
 */
package app.actions2

import app.database.SaveTracksCoroutine
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun preloadPlaylists(activity: MainActivity) {
    val tracks = PlaybackController.playlist.tracks
    withContext(Dispatchers.IO) {
        SaveTracksCoroutine(
            activity,
            tracks
        )
    }
}
