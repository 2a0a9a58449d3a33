/*
 * Extends a playlist from one of its random tracks. It fetches the playlist linked to that track's
 * urlId and syncs the fetched tracks through TrackSyncTask on the IO dispatcher. It then merges
 * them into the original without duplicate urlIds and loads the result into PlaybackController.
 * Last, on the main thread, it opens the playlist in the main activity if that activity is not
 * destroyed or finishing.
 */
package app.media3

import android.content.Context
import app.actions2.PlaybackController
import app.database.TrackSyncTask
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RandomItemLoader(private val context: Context, private val playlist: Playlist) {
    suspend fun load() {
        val tracks = playlist.tracks
        // Needs a nonempty playlist, since random() on an empty range throws.
        val randomTrack = tracks[tracks.indices.random()]
        val activityPlaylistProvider = randomTrack.urlId
        val fetchedTracks = PlaylistHelper.fetchPlaylistAsync(BaseApplication.mainActivity, activityPlaylistProvider)
        val p = Playlist(tracks = fetchedTracks)
        withContext(Dispatchers.IO) {
            TrackSyncTask(
                context,
                p,
                true
            ).run()
        }
        fetchedTracks.toCollection(playlist.tracks)
        // distinctBy keeps the first occurrence, so the original tracks win over fetched copies.
        val filteredTracks = playlist.tracks.distinctBy { it.urlId }
        playlist.tracks = ArrayList(filteredTracks)
        PlaybackController.loadPlaylist(playlist)
        val activity = BaseApplication.mainActivity
        if (activity != null)
        {
            val isDestroyed = activity.isDestroyed()
            val isFinishing = activity.isFinishing()
            if (!isDestroyed && !isFinishing) {
                withContext(Dispatchers.Main) {
                    ActivityCallbackTask(activity, playlist).execute()
                }
            }
        }
    }
}
