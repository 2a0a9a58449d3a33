/*
 * Finds or creates the playlist for url, sets its retention and continuation, then hands it to
 * PodcastOpenJob on the main thread, which shows it in a browse fragment.
 */
package app.search

import com.at.MainActivity
import app.media3.SecureUtils
import app.database.PlaylistRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A job for loading episode playlists in a podcast/playlist context.
 */
class EpisodeLoadJob(
    private val activity: MainActivity,
    private val url: String,
    private val delay: Long,
    private val flag: Boolean
) {
    suspend fun run() {
        val playlist = PlaylistRepository.findOrCreateByKeyword(activity, url, 21)
        // Retention is 0 whenever SecureUtils.isSleepTimeAdjusted() is true; otherwise the
        // constructor's delay is used.
        playlist.retentionMs = if (SecureUtils.isSleepTimeAdjusted()) 0L else delay
        playlist.continuation = "end"
        withContext(Dispatchers.Main) {
            PodcastOpenJob(activity, playlist, flag).run()
        }
    }
}
