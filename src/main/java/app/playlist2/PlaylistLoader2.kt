package app.playlist2

import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.actions2.Analytics
import app.database.FillTrackList
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers

class PlaylistLoader2(private val fragment: PlaylistFragment, private val activity: MainActivity) {
    suspend fun load() {
        val results = ArrayList<Playlist>()

        val fillTrackList = FillTrackList(results, null)
        // The cast throws ClassCastException if the returned value is not an ArrayList.
        val trackListPlaylist = Analytics.D1(
            DbExecutors.dbExecutor,
            DatabaseReadWithValue(activity, results, null, fillTrackList)
        ) as ArrayList<Playlist>

        // The list update is handed Dispatchers.Main because adapter changes must happen on the
        // main thread.
        Analytics.D1(Dispatchers.Main) {
            PlaylistListUpdater(fragment, trackListPlaylist).update()
        }
    }
}
