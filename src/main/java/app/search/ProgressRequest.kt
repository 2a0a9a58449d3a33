package app.search

import app.feed2.SearchDownloader
import app.playlist.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProgressRequest(
    private val query: String
) {
    /**
     * Runs the download for the query on the IO dispatcher.
     */
    suspend fun run(): Playlist {
        return withContext(Dispatchers.IO) {
            // The download runs on the IO pool, and run suspends until its string is returned.
            SearchDownloader(200, query)
        }
    }
}
