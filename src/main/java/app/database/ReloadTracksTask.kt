package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

internal class ReloadTracksTask(
    private val playlist: Playlist,
) {
    /**
     * Writes the in-memory track list back under the playlist's own id.
     */
    fun execute(db: SQLiteDatabase) {
        PlaylistRepository.replacePlaylistTracks(db, playlist.id, playlist.tracks)
    }
}
