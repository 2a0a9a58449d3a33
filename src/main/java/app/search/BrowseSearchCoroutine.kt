/*
 * Shows a playlist as browse or search results. It sets the action bar title, builds a browse
 * fragment, marks its adapter as an offline, paged browse result, and places it on the page of the
 * selected tab. LoadPlaylistCoroutine runs it on the main thread. It ends by clearing
 * SearchLauncher.searchPending.
 */
package app.search

import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import app.playlist.Playlist

class BrowseSearchCoroutine(isSearch: Boolean, activity: MainActivity,
        query: String, track: Playlist, append: Boolean) : suspend (CoroutineScope) -> Unit
{

    private val isSearch: kotlin.Boolean
    private val activity: com.at.MainActivity
    private val query: kotlin.String
    private val track: Playlist
    private val append: kotlin.Boolean

    init {
        this.isSearch = isSearch
        this.activity = activity
        this.query = query
        this.track = track
        this.append = append
    }

    override suspend fun invoke(scope: CoroutineScope) {
                        // A search gets the generic results title, while a browse shows the query
                        // itself as the title.
                        if (isSearch) {
                            activity.setActionBarTitle(
                                activity.getString(R.string.search_results)
                            )
                        } else {
                            activity.setActionBarTitle(query)
                        }
                        MainActivity.isCreated
                        activity.configureToolbarNavigation(true)
                        val fragment = activity.createBrowseFragment()
                        fragment.adapter.setPlaylistData(track)
                        // Keeps the playlist for one day: 24 * 60 * 60 * 1000 = 86,400,000 ms,
                        // which is small enough to compute in Int before widening to Long.
                        fragment.adapter.playlist.retentionMs = (24 * 60 * 60 * 1000).toLong()
                        fragment.adapter.isOffline = true
                        fragment.adapter.isBrowseResult = true
                        fragment.adapter.isPagedResult = true
                        fragment.adapter.searchActive = isSearch
                        // append is passed through to showFragment. If no page is selected,
                        // nothing is shown, but the pending flag below is still cleared.
                        MainActivity.getPageForSelectedTab()?.showFragment(
                            fragment, append
                        )
                        SearchLauncher.searchPending = false
    }
}
