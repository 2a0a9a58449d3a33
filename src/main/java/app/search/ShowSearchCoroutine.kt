/*
 * Shows a search result playlist like BrowseSearchCoroutine does, but always titles the action bar
 * with the query and always passes true to showFragment. It also keeps the playlist 11 hours and
 * does not set the browse or paged flags.
 */
package app.search

import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import app.playlist.Playlist

class ShowSearchCoroutine(private val activity: MainActivity,
        private val query: String, private val track: Playlist, private val append: Boolean)
    : suspend (CoroutineScope) -> Unit
{

    override suspend fun invoke(scope: CoroutineScope) {
    activity.setActionBarTitle(query)
                        activity.configureToolbarNavigation(true)
                        val fragment = activity.createBrowseFragment()
                        fragment.adapter.setPlaylistData(track)
                        // 11 * 60 * 60 * 1000 = 39,600,000 ms.
                        fragment.adapter.playlist.retentionMs = (11 * 60 * 60 * 1000).toLong()
                        fragment.adapter.isOffline = true
                        // Here the append flag decides searchActive.
                        fragment.adapter.searchActive = append
                        MainActivity.getPageForSelectedTab()?.showFragment(
                            fragment, true
                        )
                        SearchLauncher.searchPending = false
    }
}
