/*
 * Watches downward scrolling of the search list and asks for the next page once the end of the
 * list comes into view. Setting hasPendingLoad keeps further scrolls from starting another load
 * until the flag is cleared again. Radio playlists only post a PageRunnable. Other lists post one,
 * log an analytics event and run ContinuationLoader on the IO dispatcher.
 */
package app.search

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.actions2.Analytics
import app.playlist.PlaylistHelper
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Scroll listener that pages search results when user reaches list bottom.
 */
class InfiniteScrollListener(
    private val browserState: ListFragment,
    private val activity: MainActivity?
) : RecyclerView.OnScrollListener() {
    /** Detects downward scrolling and triggers next-page loading. */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) {
            val visibleItems: Int
            val layoutManager = browserState.layoutManager

            browserState.savedIndex = layoutManager?.childCount ?: 0
            browserState.savedOffset = layoutManager?.itemCount ?: 0
            visibleItems = browserState.layoutManager?.findFirstVisibleItemPosition() ?: 0

            // savedIndex holds the visible child count and savedOffset the total item count; with
            // 10 children shown from position 40 of 50 items, 10 + 40 >= 50 starts a load.
            if (!browserState.hasPendingLoad && browserState.savedIndex + visibleItems >= browserState.savedOffset) {
                browserState.hasPendingLoad = true
                val adapter = browserState.adapter

                if (adapter.isRadioPlaylist()) {
                    recyclerView.post(PageRunnable(browserState, 2))
                } else {
                    recyclerView.post(PageRunnable(browserState, 3))

                    val plt = adapter.pageType
                    // Only page types 1 to 20 index the type-name table; any other type logs the
                    // event with no service name after the prefix.
                    val serviceName = if (plt > 0 && plt < 21) {
                        PlaylistHelper.PLAYLIST_TYPE_NAME[plt]
                    } else {
                        ""
                    }
                    Analytics.logEvent("continuation_$serviceName")

                    // The fetch runs in the activity's lifecycle scope, so it is cancelled with
                    // that lifecycle and skipped when no activity was given.
                    if (activity != null) {
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            ContinuationLoader(activity, browserState).run(this)
                        }
                    }
                }
            }
        }
    }
}
