/*
 * Shows a playlist in a new browse fragment on the selected tab. It sets the title and toolbar,
 * loads the playlist into the fragment's adapter, marks the adapter offline and sets its
 * resetPosition flag.
 */
package app.search

import app.playlist.Playlist
import com.at.MainActivity

class PlaylistOpenTask(
    private val activity: MainActivity,
    private val folderName: String,
    private val playlist: Playlist,
    private val resetPosition: Boolean
) {

    fun run() {
        activity.setActionBarTitle(folderName)
        activity.configureToolbarNavigation(true)

        // Create browse fragment
        val fragment = activity.createBrowseFragment()
        val adapter = fragment.adapter
        adapter.setPlaylistData(playlist)
        // Set retention to 11 hours (39,600,000 ms)
        adapter.playlist.retentionMs = 39600000L
        adapter.isOffline = true
        adapter.resetPosition = resetPosition

        val page = MainActivity.getPageForSelectedTab()
        if (page != null) {
            page.showFragment(fragment, true)
        }
        // searchPending is cleared even when no page exists for the selected tab, in which case
        // the fragment is never shown.
        SearchLauncher.searchPending = false
    }
}
