/*
 * Loads playlists from the open database on the caller's thread, then switches to the main
 * dispatcher to push them into the adapter, returning the PlaylistsUpdate result.
 */
package app.playlist2

import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.withContext
import app.database.PlaylistRepository
import app.playlist.Playlist
import kotlinx.coroutines.Dispatchers

class LoadPlaylists(
    val adapter: PlaylistAdapter,
    val playlists : ArrayList<Playlist>
) : suspend (SQLiteDatabase) -> String {
    override suspend fun invoke(db: SQLiteDatabase): String {
        // The list is passed to PlaylistRepository.loadPlaylists together with the database.
        PlaylistRepository.loadPlaylists(db, playlists)
        return withContext(
            Dispatchers.Main,
            PlaylistsUpdate(adapter, playlists)
        )
    }
}
