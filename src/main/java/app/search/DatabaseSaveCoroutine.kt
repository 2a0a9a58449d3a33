/*
 * Loads the tracks of the adapter's playlist from the given SQLite database through the playlist
 * repository.
 */
package app.search

import android.database.sqlite.SQLiteDatabase
import app.database.PlaylistRepository

class DatabaseSaveCoroutine(
    private val adapter: TrackListAdapter,
) {
    suspend operator fun invoke(database: SQLiteDatabase) {
        PlaylistRepository.loadPlaylistTracks(database, adapter.playlist)
    }
}
