/*
 * Runs a raw SQL query and turns each row into a TrackRecord. The first three columns must hold
 * title, album and path, in that order.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.tracks.TrackRecord

/** Runs [query], appends one record per row to [rows] and returns [rows]. */
internal suspend fun SQLiteDatabase.queryTracksCoroutine(
    query: String,
    rows: ArrayList<TrackRecord>
): ArrayList<TrackRecord> {
    var cursor: Cursor? = null
    try {
        cursor = rawQuery(query, null)
        if (cursor != null && cursor.moveToFirst()) {
            var i: Long = 0
            do {
                rows.add(TrackRecord().apply {
                    // _id is a running row index starting at 0, not a database id. Records already
                    // in rows do not shift it.
                    _id = i++
                    title = cursor.getString(0)
                    album = cursor.getString(1)
                    path = cursor.getString(2)
                })
            } while (cursor.moveToNext())
        }
    } finally {
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
    }
    return rows
}
