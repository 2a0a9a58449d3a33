/*
 * Suspend block that stores the sort mode on the playlist and runs the sorted-tracks database read
 * on the database executor. It then re-sorts for modes 1 and 2 and returns the same playlist
 * object.
 */
package app.track

import kotlinx.coroutines.withContext
import android.content.Context
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.database.SortedTracksQuery
import app.playlist.Playlist
import app.util.AppHelpers
import kotlinx.coroutines.CoroutineScope

class TrackListLoader(
    val sortMode: Int,
    val context: Context,
    val playlist: Playlist,
    val forceRefresh: Boolean
) : suspend (CoroutineScope) -> Playlist {

    override suspend fun invoke(scope: CoroutineScope): Playlist {
        playlist.sortMode = sortMode
        withContext(DbExecutors.executor) {
            DatabaseReadAction(context, SortedTracksQuery(forceRefresh, playlist))
        }
        // Modes 1 and 2 re-sort the loaded tracks
        if (sortMode == 1 || sortMode == 2) {
            // Other modes keep the order the query left; the sorted result is copied into a new
            // ArrayList.
            playlist.tracks = ArrayList(AppHelpers.sortTracksByOrder(sortMode, playlist.tracks))
        }
        return playlist
    }
}
