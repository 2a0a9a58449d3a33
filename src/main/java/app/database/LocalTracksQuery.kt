/*
 * Reads each track row whose file_name begins with a slash and whose provider is not 50 into a new
 * TrackInfo list, one entry per cursor row; any exception is reported, and the rows read so far
 * are returned.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.browse.TrackInfo

// SQL query: load all local tracks (file_name starts with '/', provider != 50)
class LocalTracksQuery : suspend (SQLiteDatabase) -> java.util.ArrayList<TrackInfo> {
    override suspend fun invoke(db: SQLiteDatabase): java.util.ArrayList<TrackInfo> {
        val results = java.util.ArrayList<TrackInfo>()
        try {
            val query =
                "select * from track where file_name like '/%' and provider != 50"
            // A null cursor yields the empty list.
            val cursor = db.rawQuery(query, null) ?: return results
            cursor.use { c ->
                while (c.moveToNext()) {
                    results.add(TrackInfo(c))
                }
            }
        } catch (x: Exception) {
            app.actions2.CrashReporter.report(x, false)
        }
        return results
    }
}
