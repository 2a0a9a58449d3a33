/*
 * Shows a playlist as search results. It sets the toolbar title and navigation, fills a new browse
 * fragment's adapter with the playlist, retention time and search flags, then shows that fragment
 * on the selected tab's page.
 */
package app.search

import atradio.app.R
import com.at.MainActivity
import app.playlist.Playlist

class SearchResultsUpdater(val activity : MainActivity, val queue : Playlist, val delay : Long, val append : Boolean) {
    suspend operator fun invoke() {
        activity.setActionBarTitle(activity.getString(R.string.search_results))
        activity.configureToolbarNavigation(true)
        
        val fragment = activity.createBrowseFragment()
        val adapter = fragment.adapter
        adapter.setPlaylistData(queue)
        adapter.playlist.retentionMs = delay
        adapter.isOffline = true
        adapter.usesPageLimit = true
        adapter.searchActive = true
        adapter.searchActive = true
        
        val pageForSelectedTab = MainActivity.getPageForSelectedTab()
        if (pageForSelectedTab != null) {
            pageForSelectedTab.showFragment(fragment, append)
        }
        
        // Cleared even when no page is selected and the fragment is never shown.
        SearchLauncher.searchPending = false
    }
}
