/*
 * Looks up or creates the playlist for a keyword and page index, then shows it by running
 * BrowseSearchCoroutine on the main thread.
 */
package app.search

import com.at.MainActivity
import app.database.PlaylistRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadPlaylistCoroutine(
    private val activity: MainActivity, private val query: String,
    private val index: Int, private val append: Boolean, private val shuffle: Boolean,
) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
                        // findOrCreateByKeyword runs on whatever dispatcher launched this
                        // coroutine; only the display step is moved to Dispatchers.Main.
                        val playlist = PlaylistRepository.findOrCreateByKeyword(activity, query, index)
                        withContext(Dispatchers.Main, BrowseSearchCoroutine(append, activity, query, playlist, shuffle))
        }
}
