/*
 * Returns the continuation column of the playlist row with this id, or an empty string when
 * rawQuery gives null, no row matches, or the stored value is null.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

// SQL query: get continuation token for a playlist
class PlaylistContinuation(
    private val playlistId: Long
) : suspend (SQLiteDatabase) -> String {
    override suspend fun invoke(db: SQLiteDatabase): String {
        return db.rawQuery(
            "select continuation from playlist where id = $playlistId", null
        )?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else ""
        }.orEmpty()
    }
}
