package app.search

import android.database.sqlite.SQLiteDatabase
import app.database.PlaylistRepository

/**
 * A job that queries a playlist's tracks with ordering.
 */
class SortOrderJob(
    private val controller: TrackListAdapter
) {
    suspend fun run(database: SQLiteDatabase) {
        // Radio playlists are queried in ascending order, all others descending.
        val order = if (controller.isRadioPlaylist()) "asc" else "desc"
        PlaylistRepository.queryPlaylistTracks(database, controller.playlist, order)
    }
}
