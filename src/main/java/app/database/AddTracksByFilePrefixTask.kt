/*
 * Creates a playlist holding every track whose file_name begins with a prefix, then refreshes the
 * stored track count.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

/** Creates [playlistName] and inserts all tracks whose file_name starts with [fileNamePrefix]. */
internal class AddTracksByFilePrefixTask(
    private val playlistName: String,
    private val description: String,
    private val fileNamePrefix: String,
) {
    fun execute(db: SQLiteDatabase) {
        PlaylistRepository.createPlaylist(db, playlistName, description)
        // Appending % turns LIKE into a prefix match, e.g. prefix /music gives /music%; a % or _
        // inside the prefix still acts as a wildcard.
        db.execSQL(
            "insert into playlist_track (playlist_id, track_id) " +
            "select (select seq from sqlite_sequence where name = 'playlist'), id " +
            "from track where file_name like ?",
            arrayOf<Any>("$fileNamePrefix%"),
        )
        PlaylistRepository.updateCurrentTrackCount(db)
    }
}
