package app.playlist

/**
 * Load strategy of a browse list: when set, it replaces the list's built-in sources and fills
 * [playlist], the copy that is handed back, from the list's current playlist [old].
 */
interface PlaylistChangeListener {
    suspend fun onPlaylistChanged(old: Playlist, playlist: Playlist)
}
