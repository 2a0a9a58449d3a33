/*
 * Shows a track's station in a new browse fragment. It sets the toolbar title and fills the
 * adapter with the station and the query, marked offline and not loading. It then shows the
 * fragment in the selected tab's page and clears the pending-search flag.
 */
package app.search

import app.media3.SecureUtils
import app.playlist.Playlist
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

class ItemPlayer(
    private val activity: MainActivity,
    private val item: Track,
    private val station: Playlist,
    private val query: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.setActionBarTitle(item.title)
        activity.configureToolbarNavigation(true)

        val fragment = activity.createBrowseFragment()
        val adapter = fragment.adapter
        adapter.setPlaylistData(station)
        // The "end" continuation and the offline flag are set before the loader is attached, so
        // the adapter starts out complete.
        adapter.playlist.continuation = "end"
        adapter.playlist.keyword = query
        adapter.isOffline = true

        // 11 hours, or none when the setting is adjusted
        adapter.playlist.retentionMs = if (SecureUtils.isSleepTimeAdjusted()) 0L else 39600000L
        adapter.isLoadingMore = false
        // Mode 0 makes the collector refresh the station for this track.
        adapter.pageLoader = PlaybackCollector(activity, item, 0)

        val hostFragment = MainActivity.getPageForSelectedTab()
        hostFragment?.showFragment(fragment, true)
        SearchLauncher.searchPending = false
    }
}
