/*
 * Saves a playlist through PlaylistRepository when invoked with a database, passing the replace
 * flag through unchanged.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

internal class TrackSyncAction(
    private val context: Context,
    private val request: Playlist,
    private val replace: Boolean
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // All the work, including what replace changes, happens inside savePlaylist.
        PlaylistRepository.savePlaylist(context, db, request, replace)
    }
}
