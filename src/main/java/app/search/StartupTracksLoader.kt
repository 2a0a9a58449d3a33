/*
 * Opens the daily new music feed from four configured YouTube ids. The first id finds or creates
 * the stored playlist, and on the main thread a paginated browse fragment is set up whose page
 * loader and load strategy both get all four ids.
 */
package app.search

import app.database.PlaylistRepository
import app.media3.YoutubeConfig
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StartupTracksLoader(
    private val activity: MainActivity
) {
    suspend fun run() {
        val ids = listOf(
            YoutubeConfig.firstNewMusicId.value,
            YoutubeConfig.secondNewMusicId.value,
            YoutubeConfig.thirdNewMusicId.value,
            YoutubeConfig.fourthNewMusicId.value
        )
        val query = ids.first()
        val playlist = PlaylistRepository.findOrCreateByYoutubeId(activity, query)
        // A playlist returned with id -1 is given the first id as its provider id and type 100
        // before it is shown.
        if (playlist.id == -1L) {
            playlist.providerId = ids.first()
            playlist.type = 100
        }
        withContext(Dispatchers.Main) {
            activity.setActionBarTitle(activity.getString(R.string.new_music_of_today))
            activity.configureToolbarNavigation(true)
            val fragment = activity.createBrowseFragment()
            val adapter = fragment.adapter
            adapter.isNewMusicFeed = true
            // These flags are set before setPlaylistData; the loaders, retention and daily flag
            // are set after it.
            adapter.isPaginated = true
            adapter.setPlaylistData(playlist)
            adapter.pageLoader = PlaybackCollector(activity, ids, 1)
            adapter.loadStrategy = NextTrackResolver(ids, activity)
            // 86400000 ms is 24 hours.
            adapter.playlist.retentionMs = 86400000L
            adapter.isDailyFeed = true
            MainActivity.getPageForSelectedTab()?.showFragment(fragment, true)
            SearchLauncher.searchPending = false
        }
    }
}
