/*
 * Reads the playlist list from the database on DbExecutors.executor, sets every item's position to
 * 0, then on the main thread hands the list to PlaylistsRefresher to show the add-to-playlist
 * dialog. The same empty ArrayList is given to both PlaylistListQuery and DatabaseReadWithValue.
 */
package app.search

import android.content.Context
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.PlaylistListQuery
import app.database.TrackItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshPlaylistsJob(
    private val context: Context,
    private val fragment: ListFragment
) {

    suspend fun run() {
        val list = java.util.ArrayList<TrackItem>()
        val query = PlaylistListQuery(context, list)
        
        // DatabaseReadWithValue returns Any; the cast assumes it yields the TrackItem
        // list.
        @Suppress("UNCHECKED_CAST")
        val playlists = withContext(DbExecutors.executor) {
            DatabaseReadWithValue(context, list, query)
        } as java.util.ArrayList<TrackItem>

        // Reset positions
        for (p in playlists) {
            p.position = 0
        }

        // Switch to the main thread
        withContext(Dispatchers.Main) {
            PlaylistsRefresher(fragment, playlists, context).run()
        }
    }
}
