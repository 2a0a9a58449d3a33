package app.database

import android.database.sqlite.SQLiteDatabase

// SQL IO: add all tracks whose file_name starts with a given path
class AddTracksByPathPrefix(val playlistId: Long, val pathPrefix: String) {
    /**
     * callers thrown: SQL exceptions
     */
    suspend operator fun invoke(db: SQLiteDatabase) {
        // Any % or _ in pathPrefix also acts as a like wildcard.
        db.execSQL("insert into playlist_track (playlist_id, track_id) select $playlistId, id from track where file_name like ?", arrayOf<Any>("${pathPrefix}%"))
        // Runs after the insert so the stored count includes the new rows.
        db.execSQL("update playlist set track_count = (select count(*) from track inner join playlist_track on track.id = playlist_track.track_id where playlist_track.playlist_id = $playlistId) where id = $playlistId")
    }
}
