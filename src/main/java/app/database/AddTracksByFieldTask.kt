/*
 * Creates a playlist holding every track whose chosen column equals a value, then refreshes the
 * stored track count.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

/** Creates [playlistName] and inserts all tracks whose [column] equals [value]. */
internal class AddTracksByFieldTask(
    private val playlistName: String,
    private val description: String,
    private val column: String,
    private val value: String,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        PlaylistRepository.createPlaylist(db, playlistName, description)
        // The value is bound as a parameter while the column name goes into the SQL text as is;
        // the new playlist id comes from sqlite_sequence.
        db.execSQL(
            "insert into playlist_track (playlist_id, track_id) " +
            "select (select seq from sqlite_sequence where name = 'playlist'), id " +
            "from track where $column = ?",
            arrayOf<Any>(value),
        )
        PlaylistRepository.updateCurrentTrackCount(db)
    }
}
