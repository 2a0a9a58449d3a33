/*
 * Sets up the toolbar, builds a paginated browse fragment for the feed playlist, shows it in the
 * selected tab's page, then clears the pending-search flag.
 */
package app.search

import com.at.MainActivity
import app.playlist.Playlist

/**
 * A job that shows a feed playlist in a new browse fragment.
 */
class FeedRefreshJob(
    private val activity: MainActivity,
    private val title: String,
    private val feed: Playlist
) {
    suspend fun run() {
        val mainActivity = activity
        mainActivity.setActionBarTitle(title)
        mainActivity.configureToolbarNavigation(true)
        val browse = mainActivity.createBrowseFragment()
        val adapter = browse.adapter
        adapter.isPaginated = true
        adapter.setPlaylistData(feed)
        adapter.pageLoader = ModeCollector(mainActivity, 3)
        // Set after setPlaylistData, so it applies to whichever playlist the adapter holds at that
        // point.
        adapter.playlist.retentionMs = 86_400_000L // 24h
        adapter.isFeed = true
        MainActivity.getPageForSelectedTab()?.showFragment(browse, true)
        // Cleared even when no page is selected and the fragment was not shown.
        SearchLauncher.searchPending = false
    }
}
