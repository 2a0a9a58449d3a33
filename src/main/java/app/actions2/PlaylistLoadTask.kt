/*
 * Asks the fragment's adapter to load a playlist from the server into a new, empty Playlist.
 */
package app.actions2

import app.playlist.Playlist
import app.search.ListFragment

suspend fun loadPlaylistTask(fragment: ListFragment) {
    val adapter = fragment.adapter
    val playlistDest = Playlist()
    adapter.loadPlaylistFromServer(
        playlistDest
    )
}
