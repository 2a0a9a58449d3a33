/*
 * Shows search results in the selected tab. It tags the current tab, sets the toolbar title, and
 * fills a new browse fragment's adapter with the result playlist. It then displays that fragment
 * and clears the pending search flag. All of this is skipped, and the flag left as it was, when
 * the activity is null, destroyed or finishing.
 */
package app.search

import atradio.app.R
import app.tabs.TabConfigHolder
import app.playlist.Playlist
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Updates the tab and toolbar titles and shows the search results.
 */
class TabTitleUpdater(private val activity: MainActivity?,
    private val tabTitle: String,
    private val itemTitle: String,
    private val sourceList: Playlist,
    private val queryText: String,
    private val hasNextPage: Boolean
) : suspend (CoroutineScope) -> Unit {

    /**
     * Updates the tab title.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (this.activity != null && (!this.activity.isDestroyed) && (!this.activity.isFinishing)) {
            val tabLayout = TabConfigHolder.getTabLayout()
            // Falls back to tab 0 when there is no view pager, and a missing tab layout or tab
            // leaves the tag unchanged.
            val tab = if (tabLayout != null) tabLayout.getTabAt(
                (TabConfigHolder.getViewPager()?.getCurrentItem() ?: 0)
            ) else null
            if (tab != null) {
                tab.tag = this.tabTitle
            }

            val toolbar = this.activity.toolbar
            if (toolbar != null) {
                // An empty item title shows the generic search results string instead.
                if (this.itemTitle.isEmpty()) {
                    val searchText = this.activity.getString(R.string.search_results)
                    toolbar.setTitle(searchText)
                } else {
                    toolbar.setTitle(this.itemTitle)
                }
            }

            val listFragment = this.activity.createBrowseFragment()
            val adapter = listFragment.adapter
            adapter.setPlaylistData(this.sourceList)
            // adapter.playlist is read after setPlaylistData, so these fields go on whatever
            // playlist the adapter holds at that point.
            adapter.playlist.providerId = this.queryText
            // 86400000 ms is 24 hours.
            adapter.playlist.retentionMs = 86400000L
            adapter.isOffline = true
            adapter.isPaginated = true
            adapter.usesPageLimit = true
            // Repeat is enabled only when another page of results exists.
            adapter.repeatEnabled = this.hasNextPage
            adapter.repeatEnabled = this.hasNextPage

            val tabForTitle = MainActivity.getPageForSelectedTab()
            tabForTitle?.showFragment(listFragment, true)

            SearchLauncher.searchPending = false
        }
    }
}
