package app.search

import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.database.SearchTracksQuery
import app.feed2.PlaylistRefresher
import app.playlist.Playlist
import app.playlist.PlaylistCreateJob
import app.playlist.PlaylistImportJob
import app.playlist.StationCollector
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Page loader of the list screens opened by mode: 0 an artist's track list (its keyword is the
 * list URL), 1 a podcast (its keyword is the feed URL), 2 the local tracks matching the keyword,
 * 3 a channel feed.
 */
class ModeCollector(
    private val activity: MainActivity,
    private val mode: Int
) : StationCollector {

    override suspend fun emit(station: Playlist) {
        when (mode) {
            0 -> withContext(Dispatchers.IO) { PlaylistImportJob(activity, station)() }
            1 -> withContext(Dispatchers.IO) { PlaylistCreateJob(activity, station)() }
            2 -> withContext(DbExecutors.executor) {
                DatabaseReadAction(activity) { SearchTracksQuery(station).execute(it) }
            }
            else -> withContext(Dispatchers.IO) { PlaylistRefresher(activity, station).refresh() }
        }
    }
}
