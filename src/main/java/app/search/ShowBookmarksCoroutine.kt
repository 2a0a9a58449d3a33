/*
 * Opens a new browse fragment for the given bookmarks playlist on the selected tab's page, then
 * clears the pending-search flag.
 */
package app.search

import atradio.app.R
import com.at.MainActivity

suspend fun showBookmarksCoroutine(activity: MainActivity, playlistId: Long) {
    val title = activity.getString(R.string.bookmarks)
    activity.setActionBarTitle(title)
    val browser = activity.createBrowseFragment()
    val adapter = browser.adapter
    val playlist = adapter.playlist
    playlist.id = playlistId
    adapter.pageType = 8
    adapter.isDirty = true
    val host = MainActivity.getPageForSelectedTab()
    // If no page is selected, nothing is shown, but the flag is still cleared.
    host?.showFragment(browser, true)
    SearchLauncher.searchPending = false
}
