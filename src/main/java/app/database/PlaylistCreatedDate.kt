/*
 * Returns created_date of the playlist with this id as a Long, or 0 when the query yields no
 * cursor or no row.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

// SQL query: get playlist creation date
class PlaylistCreatedDate(
    private val playlistId: Long
) : suspend (SQLiteDatabase) -> Long {
    override suspend fun invoke(db: SQLiteDatabase): Long {
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(
                "select created_date from playlist where id = $playlistId",
                null
            )
            return if (cursor != null && cursor.moveToFirst()) cursor.getLong(0) else 0L
        } finally {
            // The finally block closes the cursor on the return path and also when the query or
            // getLong throws.
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
    }
}
