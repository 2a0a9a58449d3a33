/*
 * Cleans up one playlist in two steps: duplicate track links are deleted, then the playlist's
 * track_count is recomputed from the links that remain.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

/** Deletes duplicate playlist_track rows for [playlistId], keeping one row per track. */
internal class RemoveDuplicatePlaylistTracksTask(
    private val playlistId: Long,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // For each track_id the row with the lowest rowid survives; e.g. rows 5, 9 and 12 for the
        // same track keep only row 5.
        db.execSQL(
            "delete from playlist_track where playlist_id = " + playlistId +
            " and rowid not in (select min(rowid) from playlist_track where playlist_id = " +
            playlistId + " group by track_id);",
        )
        db.execSQL(
            "update playlist set track_count = " +
                "(select count(*) from track inner join playlist_track on track.id = " +
                "playlist_track.track_id where playlist_track.playlist_id = " + playlistId +
                " ) where id = " + playlistId,
        )
    }
}
