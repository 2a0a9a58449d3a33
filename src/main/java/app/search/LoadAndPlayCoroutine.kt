/*
 * Opens an offline, ad-free browse page for a keyword playlist. It finds or creates the playlist
 * by name and type through the repository, then switches to the main thread to configure a new
 * browse fragment's adapter. The adapter gets the playlist, the flags, progress display and a
 * ModeQueryCollector page loader before the fragment is shown in the selected tab. The playlist is
 * titled with the name, while the action bar shows the separate title argument.
 */
package app.search

import app.database.PlaylistRepository
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadAndPlayCoroutine(
    private val activity: MainActivity,
    private val name: String?,
    private val type: Int,
    private val title: String?,
    private val id: Long,
    private val flagA: Boolean,
    private val index: Int,
    private val flagB: Boolean,
    private val flagC: Boolean,
    private val flagD: Boolean,
    private val tag: String?,
) {
    suspend fun invoke() {
        val playlist = PlaylistRepository.findOrCreateByKeyword(
            activity,
            name.orEmpty(),
            type,
        )
        // A null name yields an empty title, matching the keyword used for the lookup.
        playlist.title = name.orEmpty()

        withContext(Dispatchers.Main) {
            // Uses the application's current main activity, not the constructor one. If none
            // exists or it is closing, nothing is shown and SearchLauncher.searchPending keeps its value.
            val a: MainActivity = BaseApplication.mainActivity ?: return@withContext
            if (a.isDestroyed || a.isFinishing) return@withContext
            a.setActionBarTitle(title)

            a.configureToolbarNavigation(true)
            val fragment = a.createBrowseFragment()
            val adapter = fragment.adapter

            // Offline lists get the infinite scroll listener in ListFragment.onViewCreated.
            adapter.isOffline = true
            adapter.hideAds = true
            adapter.setPlaylistData(playlist)
            // Set after setPlaylistData, so the id argument ends up on the adapter's playlist as
            // its retention value.
            adapter.playlist.retentionMs = id
            // With autoPlay on, ListFragment.onViewCreated registers the fragment with the
            // activity.
            adapter.autoPlay = flagA
            adapter.shouldPost = flagB
            adapter.sourceLoaded = true
            // Makes ListFragment.onViewCreated start its list load even when the playlist already
            // has tracks.
            adapter.showProgress = true
            adapter.pageLoader = ModeQueryCollector(a, tag, 1)
            adapter.keepQueue = flagC

            MainActivity.getPageForSelectedTab()?.showFragment(fragment, flagD)
            SearchLauncher.searchPending = false
        }
    }
}
