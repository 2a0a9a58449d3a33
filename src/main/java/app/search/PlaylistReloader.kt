/*
 * Asks the adapter to fetch its current playlist again from the server.
 */
package app.search

class PlaylistReloader(
    private val adapter: TrackListAdapter
) {
    /**
     * Reloads the adapter's current playlist.
     */
    suspend fun run() {
        val currentPlaylist = adapter.playlist
        adapter.loadPlaylistFromServer(currentPlaylist)
    }
}
