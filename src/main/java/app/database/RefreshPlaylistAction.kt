/*
 * Saves the given playlist's current state through PlaylistRepository.upsertPlaylist as a database
 * callback.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

internal class RefreshPlaylistAction(private val playlist: Playlist) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        PlaylistRepository.upsertPlaylist(db, playlist)
    }
}
