/*
 * Finds or creates the playlist stored under the search query, then starts ItemPlayer for the
 * given track with that playlist on the main thread, passing that block's coroutine scope.
 */
package app.search

import app.database.PlaylistRepository
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageLoadCoroutine(
    private val activity: MainActivity,
    private val item: Track,
    private val query: String
) {
    /**
     * Loads the playlist for the query and runs the item player.
     */
    suspend fun run() {
        val playlist = PlaylistRepository.findOrCreateByKeyword(activity, query, 151)
        withContext(Dispatchers.Main) { ItemPlayer(activity, item, playlist, query).invoke(this) }
    }
}
