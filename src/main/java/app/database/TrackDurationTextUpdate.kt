/*
 * Sets duration_text for one track id when invoked with a database.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

internal class TrackDurationTextUpdate(
    private val durationText: String,
    private val trackId: Long
) {
    operator fun invoke(db: SQLiteDatabase) {
        // The text is bound as a parameter, while the numeric id is written straight into the SQL.
        val sql = "update track set duration_text = ? where track.id = $trackId"
        db.execSQL(sql, arrayOf<Any>(durationText))
    }
}
