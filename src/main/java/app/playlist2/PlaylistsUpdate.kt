/*
 * Runs on the main thread after loading. It gives the adapter its own copy of the list, rebuilds
 * the row types and redraws every row.
 */
package app.playlist2

import app.playlist.Playlist
import kotlinx.coroutines.CoroutineScope

class PlaylistsUpdate(val adapter: PlaylistAdapter, val playlists : ArrayList<Playlist>) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(coroutineScope: CoroutineScope): String {
        // Assigning the copy comes before updatePlaylists, so both lists match when the rows
        // rebind.
        adapter.playlists = ArrayList(playlists)
        adapter.updatePlaylists(playlists)
        adapter.notifyDataSetChanged()
        return ""
    }
}
