/*
 * Reads playlists in two stages. DatabaseReadWithValue runs on DbExecutors.executor with an empty
 * list and a FillTrackList wrapping that same list. The list it returns then goes to
 * PlaylistListUpdater on the main thread, because that update touches the adapter.
 */
package app.playlist2

import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.playlist.Playlist
import kotlinx.coroutines.withContext
import app.database.FillTrackList
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers

class PlaylistLoader2(private val fragment: PlaylistFragment, private val activity: MainActivity) {
    suspend fun load() {
        val results = ArrayList<Playlist>()

        val fillTrackList = FillTrackList(results)
        val trackListPlaylist = withContext(DbExecutors.executor) {
            DatabaseReadWithValue(activity, results, fillTrackList)
        }

        withContext(Dispatchers.Main) {
            PlaylistListUpdater(fragment, trackListPlaylist).update()
        }
    }
}
