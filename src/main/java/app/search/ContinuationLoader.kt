/*
 * Fetches the next page for the fragment's adapter, clears the pending-load flag set by the scroll
 * listener, then hands the new tracks to the adapter.
 */
package app.search

import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ContinuationLoader(
    private val activity: MainActivity,
    private val browserState: ListFragment
) {
    /**
     * Loads next continuation page and refreshes list.
     */
    suspend fun run(scope: CoroutineScope) {
        // Playlist types 100, 101 and 102 wait three seconds before the next page is requested.
        when (browserState.adapter.playlist.type) {
            100, 101, 102 ->
                delay(3000)
        }

        val adapter = browserState.adapter
        val newTracks = adapter.loadNextPage(scope)
        browserState.hasPendingLoad = false
        adapter.loadPlaylistTracks(activity, newTracks)
    }
}
