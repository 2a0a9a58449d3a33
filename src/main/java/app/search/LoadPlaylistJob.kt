package app.search

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadPlaylistJob(
    private val path: String
) {

    /**
     * Constructs SearchFetcher for the path on the IO dispatcher, returned as Any.
     */
    suspend fun run(): Any {
        return withContext(Dispatchers.IO) {
            SearchFetcher(path)
        }
    }
}
