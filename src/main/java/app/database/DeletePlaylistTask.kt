package app.database

import android.database.sqlite.SQLiteDatabase

/**
 * Deletes [playlistId] and removes the tracks without a local file
 * (file_name not like '/%') that belong only to that playlist.
 */
internal class DeletePlaylistTask(
    private val playlistId: Long,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // Tracks that (a) are not local files and (b) belong to exactly one playlist.
        db.execSQL(
            "delete from track where id in (" +
            "select id from (" +
            "select t.id, pt.playlist_id, count(*) as total " +
            "from track t " +
            "inner join playlist_track pt on t.id = pt.track_id " +
            "inner join playlist p on p.id = pt.playlist_id " +
            "where t.file_name not like '/%' " +
            "group by t.file_name " +
            "having total = 1) " +
            "where playlist_id = " + playlistId +
            ")",
        )
        // Must run after the track delete. That query joins playlist, so once this row is gone it
        // would find no tracks belonging to playlistId.
        db.delete("playlist", "id=?", arrayOf(playlistId.toString()))
    }
}
