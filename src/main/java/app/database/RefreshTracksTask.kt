/*
 * Acts as a database callback that fills the given Playlist through
 * PlaylistRepository.loadHistoryTracks.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

internal class RefreshTracksTask(
    private val listState: Playlist,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        PlaylistRepository.loadHistoryTracks(db, listState)
    }
}
