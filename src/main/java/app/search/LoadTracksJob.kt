/*
 * Lets a coroutine load a Playlist for one query string, moving the PlaylistLoader call off the
 * caller's dispatcher and resuming with its result.
 */
package app.search

import app.feed2.PlaylistLoader
import app.playlist.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadTracksJob(
    private val query: String
) {

    /**
     * Runs PlaylistLoader on the IO dispatcher.
     */
    suspend fun run(): Playlist {
        return withContext(Dispatchers.IO) {
            PlaylistLoader.load(query)
        }
    }
}
