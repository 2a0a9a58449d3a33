/*
 * Fills a Playlist from its stored row, selected by id, and then loads its tracks.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist
import app.ui.ViewUtils

internal class LoadPlaylistAction(private val playlist: Playlist) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        db.query("playlist", PlaylistRepository.getPlaylistColumns(), ViewUtils.concatWithLong("id = ", playlist.id), null, null, null, null).use { c ->
            if (c.moveToFirst()) {
                PlaylistRepository.readPlaylist(c, playlist)
            }
        }
        // Tracks are loaded even when no playlist row matched the id.
        PlaylistRepository.loadPlaylistTracks(db, playlist)
    }
}
