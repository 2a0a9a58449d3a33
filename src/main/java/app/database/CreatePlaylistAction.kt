/*
 * Wraps the creation of a playlist with the given name as a database callback.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

internal class CreatePlaylistAction(private val name: String) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        PlaylistRepository.createPlaylist(db, name)
    }
}
