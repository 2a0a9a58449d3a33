/*
 * Fills an emitted station on the IO dispatcher, and mode picks the loader. The track path returns
 * right after its refresh. The query path also sets the toolbar title from the station on the main
 * dispatcher.
 */
package app.search

import app.feed2.PlaylistLoadTask
import app.playlist.Playlist
import app.playlist.RefreshCoroutine
import app.playlist.StationCollector
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PlaybackCollector(
    private val activity: MainActivity,
    private val input: Any,
    private val mode: Int,
) : StationCollector {
    override suspend fun emit(station: Playlist) {
        // Mode 0 carries a Track; any other mode carries a list whose second entry is the query
        if (mode == 0) {
            withContext(Dispatchers.IO) { RefreshCoroutine(activity, station, input as Track).run() }
            return
        }
        val searchData = input as List<*>
        // Any input other than a list with at least two entries fails with a cast or index
        // exception here.
        val query = searchData[1] as String
        withContext(Dispatchers.IO) { PlaylistLoadTask(activity, station, query).load() }
        withContext(Dispatchers.Main, SetToolbarTitleCoroutine(station))
    }
}
