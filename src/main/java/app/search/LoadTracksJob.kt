package app.search

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadTracksJob(
    private val query: String
) {

    /**
     * Builds PlaylistLoader on the IO dispatcher; callers receive it typed as Any.
     */
    suspend fun run(): Any {
        return withContext(Dispatchers.IO) {
            PlaylistLoader( query)
        }
    }
}
