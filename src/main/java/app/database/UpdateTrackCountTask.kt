/*
 * Appends a Playlist's tracks to the playlist with the given id, then recomputes track_count in a
 * second statement that runs after the append.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

internal class UpdateTrackCountTask(
    private val listState: Playlist,
    private val playlistId: Long,
) {
    fun execute(db: SQLiteDatabase) {
        PlaylistRepository.appendTracksToPlaylist(db, listState.tracks, playlistId)
        // Through the inner join, only links to track rows that still exist are counted.
        db.execSQL(
            "update playlist set track_count = " +
                "(select count(*) from track inner join playlist_track on track.id = " +
                "playlist_track.track_id where playlist_track.playlist_id = " + playlistId +
                " ) where id = " + playlistId,
        )
    }
}
