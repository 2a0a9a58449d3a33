/*
 * Finds a track by title and plays it. The title is searched off the main thread, the first hit is
 * written through a database transaction, and data-change listeners are notified. A one-track
 * playlist is then posted to the main handler for playback. A blank title or an empty search stops
 * early with nothing played.
 */
package app.actions2

import com.at.BaseApplication
import com.at.MainActivity
import com.at.player.PlayerService
import app.feed2.SearchResultLoader
import app.actions.TransactionBlock
import app.actions.DbExecutors
import app.track.Track
import app.playlist.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun playFromTitle(activity: MainActivity, title: String) {
    if (title.isBlank()) return
    val tracks = withContext(Dispatchers.IO, SearchResultLoader(activity, title, null)) as ArrayList<*>
    if (tracks.size <= 0) return
    val track = tracks[0] as Track
    val pathExecutor = DatabaseSuspendLambda(activity, track)
    withContext(DbExecutors.executor) { TransactionBlock(activity, pathExecutor) }
    BaseApplication.onDataChanged()
    // Swaps the thumbnail name for the high quality one, so ".../default.jpg" becomes
    // ".../hqdefault.jpg"; a URL without that name is kept as it is.
    track.coverArt = track.thumbnailUrl().replace("default.jpg", "hqdefault.jpg", false)

    // start playback of the resolved track
    val url = track.thumbnailUrl()
    val playerService = PlayerService.instance
    if (playerService != null) {
        playerService.runOnMainThread { PlaybackController.refreshNotification() }
    }
    val handler = BaseApplication.mainHandler
    handler.post { PlaybackController.loadPlaylist(Playlist().also { it.tracks.add(track) }, 1, 0, 0L) }
}
