package app.database

import android.database.sqlite.SQLiteDatabase

// SQL IO: add track whose specified field is equal to a given value
class AddTrackByField(val playlistId: Long, val column: String, val value: String) : suspend (SQLiteDatabase) -> Unit {
    /**
     * callers thrown: SQL exceptions
     */
    override suspend fun invoke(db: SQLiteDatabase) {
        // Only value is bound. column and playlistId become part of the SQL text, so column must
        // be a plain column name.
        db.execSQL("insert into playlist_track (playlist_id, track_id) select $playlistId, id from track where $column = ?", arrayOf<Any>(value))
        // Runs after the insert so the stored count includes the new rows.
        db.execSQL("update playlist set track_count = (select count(*) from track inner join playlist_track on track.id = playlist_track.track_id where playlist_track.playlist_id = $playlistId) where id = $playlistId")
    }
}
