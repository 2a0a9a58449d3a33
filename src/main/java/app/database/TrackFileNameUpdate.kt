/*
 * Writes a new file_name for one track, building the whole statement as literal SQL text.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.MediaTextUtils

internal class TrackFileNameUpdate(
    private val fileName: String,
    private val trackId: Long
) {
    operator fun invoke(db: SQLiteDatabase) {
        // Escaping quotes keeps a name such as it's from ending the SQL literal early.
        val safeName = MediaTextUtils.escapeSingleQuote(fileName)
        val sql = "update track set file_name = '$safeName' where track.id = $trackId"
        db.execSQL(sql)
    }
}
