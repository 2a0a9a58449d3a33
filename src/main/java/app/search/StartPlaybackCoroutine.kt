package app.search

import app.playlist.Playlist
import com.at.MainActivity

/**
 * Shows an online playlist (found or created by its id) in a new browse list on the main
 * thread. The list loads the playlist's items by its id (page type 17); fallbackTitle names it
 * until its own title is known.
 */
class StartPlaybackCoroutine(
    private val activity: MainActivity,
    private val fallbackTitle: String,
    private val playlist: Playlist,
    private val id: String,
    private val ttlMs: Long,
    private val shuffle: Boolean,
    private val showRemoveButtons: Boolean,
    private val autoPlay: Boolean
) {
    fun run() {
        activity.setActionBarTitle(if (playlist.title.isBlank()) fallbackTitle else playlist.title)
        activity.configureToolbarNavigation(true)
        val fragment = activity.createBrowseFragment()
        val adapter = fragment.adapter
        adapter.setPlaylistData(playlist)
        adapter.playlist.providerId = id
        adapter.playlist.retentionMs = ttlMs
        adapter.pageType = 17
        adapter.isOffline = true
        adapter.autoPlay = autoPlay
        adapter.shouldPost = shuffle
        adapter.dragEnabled = showRemoveButtons
        MainActivity.getPageForSelectedTab()?.showFragment(fragment, true)
        SearchLauncher.searchPending = false
    }
}
