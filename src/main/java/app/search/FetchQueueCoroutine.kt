/*
 * Opens the queue page by looking up a special playlist id through the repository and then, on the
 * main thread, building a browse fragment whose adapter targets that playlist and showing it in
 * the selected tab.
 */
package app.search

import atradio.app.R
import app.database.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchQueueCoroutine(
    private val activity: MainActivity,
) {
    suspend fun invoke() {
        val id = PlaylistRepository.getSpecialPlaylistId(
            activity,
            16,
        )
        // Only the UI setup switches to the main thread; the id lookup runs in the caller's
        // context.
        withContext(Dispatchers.Main) {
            activity.setActionBarTitle(
                activity.getString(R.string.queue),
            )

            activity.configureToolbarNavigation(true)
            val fragment = activity.createBrowseFragment()
            val adapter = fragment.adapter
            adapter.playlist.id = id
            adapter.pageType = 7
            adapter.snapEnabled = true
            adapter.shouldPost = true
            MainActivity.getPageForSelectedTab()?.showFragment(fragment, true)
            // Cleared even when no tab page is available to show the fragment.
            SearchLauncher.searchPending = false
        }
    }
}
