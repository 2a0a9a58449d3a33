/*
 * Acts as a database callback that passes a Playlist's id and current track list to
 * PlaylistRepository.replacePlaylistTracks.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

internal class ReloadTracksTask(
    private val playlist: Playlist,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        PlaylistRepository.replacePlaylistTracks(db, playlist.id, playlist.tracks)
    }
}
