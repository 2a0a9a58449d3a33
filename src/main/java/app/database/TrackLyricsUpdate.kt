/*
 * Stores lyrics for one track by building an update statement with the lyrics inlined as a quoted
 * literal.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.MediaTextUtils

internal class TrackLyricsUpdate(
    private val lyrics: String,
    private val trackId: Long
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // Single quotes are escaped first so lyrics containing apostrophes stay inside the
        // literal.
        val lyricsText = MediaTextUtils.escapeSingleQuote(lyrics)
        val sql = """
            update track set lyrics = '$lyricsText' where track.id = $trackId               
        """.trimIndent()
        db.execSQL(sql)
    }
}
