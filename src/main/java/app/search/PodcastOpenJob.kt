/*
 * Shows a podcast playlist in a new browse fragment under the podcast title, marks the adapter
 * offline, passes the flag through, then clears the pending-search flag.
 */
package app.search

import atradio.app.R
import com.at.MainActivity
import app.playlist.Playlist

/**
 * A job that shows a podcast playlist in a new browse fragment.
 */
class PodcastOpenJob(
    private val activity: MainActivity,
    private val podcast: Playlist,
    private val flag: Boolean
) {
    suspend fun run() {
        val mainActivity = activity
        mainActivity.setActionBarTitle(mainActivity.getString(R.string.podcast))
        mainActivity.configureToolbarNavigation(true)
        val browse = mainActivity.createBrowseFragment()
        val adapter = browse.adapter
        adapter.setPlaylistData(podcast)
        adapter.isOffline = true
        // Unlike FeedRefreshJob, isPaginated and the playlist's retention are left untouched here.
        adapter.pageLoader = ModeCollector(mainActivity, 1)
        adapter.flag = flag
        MainActivity.getPageForSelectedTab()?.showFragment(browse, true)
        // Cleared even when no page is selected.
        SearchLauncher.searchPending = false
    }
}
