/*
 * Sets the recently played title, prepares a browse fragment for the given playlist id and shows
 * it in the selected tab.
 */
package app.search

import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

class RecentlyPlayedAction(private val activity: MainActivity, private val position: Long) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val searchText = activity.getString(R.string.recently_played_c_playback_of_music_songs)
        activity.setActionBarTitle(searchText)

        val fragment = activity.createBrowseFragment()
        val adapter = fragment.adapter
        adapter.playlist.id = position
        adapter.pageType = 6
        adapter.showHeader = true

        // If no tab page is selected, nothing is shown, yet the pending search flag is still
        // cleared.
        val tab = MainActivity.getPageForSelectedTab()
        tab?.showFragment(fragment, true)

        SearchLauncher.searchPending = false
    }
}
