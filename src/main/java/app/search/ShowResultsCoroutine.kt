/*
 * Shows a search-result playlist in a new browse fragment on the selected tab's page, marks the
 * adapter offline, paginated and dirty, then clears the pending-search flag.
 */
package app.search

import app.playlist.Playlist
import com.at.MainActivity

suspend fun showResultsCoroutine(
    activity: MainActivity,
    query: String,
    playlist: Playlist,
    mode: Int,
    isArtist: Boolean
) {
    val title = query
    activity.setActionBarTitle(title)
    activity.configureToolbarNavigation(true)
    val browser = activity.createBrowseFragment()
    val adapter = browser.adapter
    adapter.setPlaylistData(playlist)
    adapter.pageType = mode
    // 11 hours
    adapter.playlist.retentionMs = 39600000L
    adapter.isOffline = true
    adapter.isPaginated = true
    adapter.isDirty = true
    // The replace flag is set only for artist results.
    adapter.replace = isArtist
    val host = MainActivity.getPageForSelectedTab()
    host?.showFragment(browser, true)
    SearchLauncher.searchPending = false
}
