package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

/**
 * Loads the history tracks from db into listState.
 */
internal class RefreshTracksTask(
    private val listState: Playlist,
) {
    fun execute(db: SQLiteDatabase) {
        PlaylistRepository.loadHistoryTracks(db, listState)
    }
}
