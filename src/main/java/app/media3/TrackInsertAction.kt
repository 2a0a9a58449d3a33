/*
 * Records the track file at a given path in the "track" table, together with four art values. It
 * first inserts a new row; a conflict makes the insert ignore the row and return -1. If the insert
 * is ignored or the path is blank, it falls back to updating the art columns of existing rows
 * whose file_name ends with the part of the path starting at "atplayer/".
 */
package app.media3

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.util.Locale
import app.cutter.MediaInfoLoader
import app.media3.MediaTextUtils.escapeSingleQuote

class TrackInsertAction(
    private val path: String,
    private val artistArt: String?,
    private val albumArt: String?,
    private val artistArtWeb: String?,
    private val albumArtWeb: String?
) {
    suspend fun execute(db: SQLiteDatabase) {
        // A single timestamp is taken so the stored modified value reflects when this call
        // started.
        val time = System.currentTimeMillis()
        // True when the path contains any non-whitespace character, which is the only case where
        // an insert is attempted.
        val failed = !path.isBlank()
        if (failed) {
            val contentValues = ContentValues()
            val name = MediaInfoLoader.getFileNameWithoutExtension(path)
            val parts = path.split("/").toTypedArray()
            // Lower-cased segments; each one after the first is preceded by "/",
            // and by a line break as well unless it is the last one
            var sortPath = ""
            // For example, "a/B/c.mp3" gives "a", then "/\n" + "b", then "/" + "c.mp3", producing
            // "a/\nb/c.mp3".
            for (i in parts.indices) {
                if (i != 0) {
                    sortPath += "/"
                    if (i < parts.size - 1) {
                        sortPath += "\n"
                    }
                }
                sortPath += parts[i].lowercase(Locale.getDefault())
            }
            contentValues.put("file_name", path)
            contentValues.put("name", name)
            contentValues.put("title", name)
            contentValues.put("sort_path", sortPath)
            contentValues.put("modified", time)
            contentValues.put("artist_art_web", artistArtWeb)
            contentValues.put("album_art_web", albumArtWeb)
            contentValues.put("artist_art", artistArt)
            contentValues.put("album_art", albumArt)
            // Conflict algorithm 4 is SQLiteDatabase.CONFLICT_IGNORE, so a clashing row leaves the
            // table unchanged and returns -1. Only then does execution continue to the update.
            if (db.insertWithOnConflict("track", null, contentValues, 4) != -1L) {
                return
            }
        }
        val startNum = if (path.isBlank()) {
            -1
        } else {
            // The search is case sensitive; "/sdcard/x/atplayer/s.mp3" yields index 10 and subPath
            // "atplayer/s.mp3".
            path.indexOf("atplayer/", 0, false)
        }
        val subPath = if (startNum != -1) path.substring(startNum) else ""
        // Without an "atplayer/" segment, nothing is updated and the call ends silently.
        if (subPath.length > 0) {
            // All four art values must be non-null here, or the non-null assertions throw.
            val newArtistArt = escapeSingleQuote(artistArt!!)
            val newAlbumArt = escapeSingleQuote(albumArt!!)
            val newArtistArtWeb = escapeSingleQuote(artistArtWeb!!)
            val newAlbumArtWeb = escapeSingleQuote(albumArtWeb!!)
            // The escaped art values are written straight into the SQL text, while only the LIKE
            // pattern is bound as a parameter. The leading % matches any file_name ending with
            // subPath, and names starting with "JAT" are left unchanged.
            db.execSQL(
                "update track set artist_art = '$newArtistArt',  album_art = '$newAlbumArt', artist_art_web = '$newArtistArtWeb',  album_art_web = '$newAlbumArtWeb' where track.file_name like ? and track.file_name not like 'JAT%'",
                arrayOf<Any>("%$subPath")
            )
        }
    }
}
