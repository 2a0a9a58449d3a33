package app.search

/**
 * Reloads the adapter's current playlist.
 */
class PlaylistRefresher(
    private val adapter: TrackListAdapter
) {
    /** Reloads the adapter's current playlist. */
    suspend fun run() {
        // The playlist is read when run is called, not when constructed.
        val currentPlaylist = adapter.playlist
        adapter.loadPlaylistFromServer(currentPlaylist)
    }
}
