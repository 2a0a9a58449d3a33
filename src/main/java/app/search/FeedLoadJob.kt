package app.search

import com.at.MainActivity
import app.database.PlaylistRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A background job that finds or creates the playlist and delegates to FeedRefreshJob.
 */
class FeedLoadJob(
    private val activity: MainActivity,
    private val name: String,
    private val url: String
) {
    suspend fun run() {
        val playlist = PlaylistRepository.findOrCreateByYoutubeId(activity, name)
        playlist.type = 100
        withContext(Dispatchers.Main) {
            // The url argument becomes FeedRefreshJob's title, which is shown in the action bar.
            FeedRefreshJob(activity, url, playlist).run()
        }
    }
}
