/*
 * Shows a given playlist in a new browse fragment under the given title, with back navigation
 * enabled, offline mode on and a retention of 39600000 ms, then clears the pending search flag.
 */
package app.search

import app.playlist.Playlist
import com.at.MainActivity

internal class OpenTracksTask(
    private val activity: MainActivity,
    private val title: String,
    private val playlist: Playlist,
    private val dontRecurse: Boolean
) {
    suspend fun run() {
        activity.setActionBarTitle(title)
        activity.configureToolbarNavigation(true)
        val fragment = activity.createBrowseFragment()
        val adapter = fragment.adapter
        adapter.setPlaylistData(playlist)
        // retentionMs is written after setPlaylistData, so it applies to whichever playlist the
        // adapter holds at that point.
        adapter.playlist.retentionMs = 39600000L
        adapter.isOffline = true
        adapter.dontRecurse = dontRecurse
        MainActivity.getPageForSelectedTab()?.showFragment(fragment, true)
        // The flag is cleared even when no page is found for the selected tab.
        SearchLauncher.searchPending = false
    }
}
