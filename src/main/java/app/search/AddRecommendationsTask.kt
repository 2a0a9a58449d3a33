/*
 * Adds a playlist's tracks to the adapter's list by running QueueTracksJob on the main thread,
 * then passes the adapter's updated playlist to PlaybackController and posts a confirmation toast.
 */
package app.search

import android.content.Context
import app.alerts.DialogHelper
import app.actions2.PlaybackController
import app.playlist.Playlist
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AddRecommendationsTask(
    private val controller: TrackListAdapter,
    private val playlist: Playlist,
    private val context: Context
) {
    suspend fun run() {
        val tracks = playlist.tracks
        // The job runs to completion inside this block, so the playback update below sees the
        // added tracks.
        withContext(Dispatchers.Main) {
            QueueTracksJob(
                controller,
                tracks
            ).invoke(this)
        }
        PlaybackController.updatePlaylist(controller.playlist)
        DialogHelper.postToastRes(context, R.string.recommendations_added, 0)
    }
}
