package app.browse

import android.database.Cursor
import java.io.File

/**
 * One local file as the folder browser indexes it, read from the current row of a
 * "select * from track" cursor.
 */
class TrackInfo(cursor: Cursor) {
    val title: String = cursor.getString(cursor.getColumnIndexOrThrow("title")) ?: ""
    val album: String = cursor.getString(cursor.getColumnIndexOrThrow("album")) ?: ""
    val artistArt: String = cursor.getString(cursor.getColumnIndexOrThrow("artist_art")) ?: ""
    val modified: Long = cursor.getLong(cursor.getColumnIndexOrThrow("modified"))

    /** file_name with repeated and trailing separators dropped, e.g. "/m//a/" gives "/m/a". */
    val normalizedPath: String = File(cursor.getString(cursor.getColumnIndexOrThrow("file_name")) ?: "").path

    private val albumArt: String = cursor.getString(cursor.getColumnIndexOrThrow("album_art")) ?: ""
    private val coverArtPath: String = cursor.getString(cursor.getColumnIndexOrThrow("coverart_path")) ?: ""

    /** The album art, else the stored cover art path; blank when the file has neither. */
    fun getArtUri(): String = albumArt.ifBlank { coverArtPath }
}
