/*
 * Finds tracks related to one track and appends a few unseen ones to the adapter's playlist.
 * Non-YouTube tracks are looked up by "artist title" through ListLoader on the IO dispatcher,
 * YouTube tracks through the playlist for their urlId. Tracks whose urlId is in seen are dropped,
 * the rest are stored with TrackSyncTask and then handed to AddRecommendationsTask on the main
 * thread.
 */
package app.search

import android.content.Context
import app.alerts.DialogHelper
import app.database.TrackSyncTask
import app.playlist.ListLoader
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.track.Track
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashSet

internal class FetchTracksTask(
    private val track: Track,
    private val context: Context,
    private val controller: TrackListAdapter,
    private val seen: HashSet<String>,
    private val index: Int
) {
    suspend fun run() {
        val tracks =
            if (!track.isYouTube)
                withContext(Dispatchers.IO) {
                    ListLoader(context, "${track.artist} ${track.title}").load() ?: ArrayList()
                }
            else
                PlaylistHelper.fetchPlaylistAsync(context, track.urlId)
        // Autoplay is switched off before the empty check, so it stays off even when nothing is
        // found.
        controller.autoPlayEnabled = false
        if (tracks.isEmpty()) return
        // The batch playlist takes the adapter playlist's id, so TrackSyncTask receives it under
        // that id.
        val playlist = Playlist(controller.playlist.id)
        var i = 0
        // At most two new tracks when the track has a valid URL, five otherwise
        for (t in tracks) {
            // The check runs before each add, so the loop stops once i reaches 2 or 5; entries
            // already in seen are skipped and not counted.
            if (i > if (track.hasValidUrl) 1 else 4) break
            if (!seen.contains(t.urlId)) {
                playlist.tracks.add(t)
                i++
            }
        }
        if (playlist.tracks.isEmpty()) return
        val current = controller.playlist.tracks
        // index must still fall inside the adapter's current list; if the list is null or has
        // shrunk, an error is shown and nothing is stored or added.
        if (current == null || index < 0 || index >= current.size) {
            DialogHelper.showError()
            return
        }
        withContext(Dispatchers.IO) {
            TrackSyncTask(context, playlist, false).run()
        }
        withContext(Dispatchers.Main) {
            AddRecommendationsTask(
                controller,
                playlist,
                context
            ).run()
        }
    }
}
