/*
 * Shows a station in a new browse fragment on the selected tab. Its adapter is set to offline,
 * paginated mode, with SearchLauncher as both page loader and load strategy.
 */
package app.search

import app.playlist.Playlist
import com.at.MainActivity

fun applyStation(activity: MainActivity, stationId: String, station: Playlist) {
    activity.setActionBarTitle(stationId)
    activity.configureToolbarNavigation(true)
    val fragment = activity.createBrowseFragment()
    val adapter = fragment.adapter

    adapter.setPlaylistData(station)
    adapter.isOffline = true
    adapter.isPaginated = true
    adapter.pageLoader = SearchLauncher
    adapter.loadStrategy = SearchLauncher

    MainActivity.getPageForSelectedTab()?.showFragment(fragment, true)
    // The pending search flag is cleared only after the fragment is shown.
    SearchLauncher.searchPending = false
}
