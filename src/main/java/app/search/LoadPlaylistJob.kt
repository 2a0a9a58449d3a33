package app.search

import app.feed2.SearchFetcher
import app.playlist.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadPlaylistJob(
    private val path: String
) {

    /**
     * Runs SearchFetcher for the path on the IO dispatcher.
     */
    suspend fun run(): Playlist {
        return withContext(Dispatchers.IO) {
            SearchFetcher(path).fetch()
        }
    }
}
