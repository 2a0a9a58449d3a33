/*
 * Records one search of a keyword by first reading its current count. It then either bumps the
 * existing row or inserts a new row with count 1, and the read must come before the write to
 * choose between them.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

internal class SearchHistoryUpsert(
    private val keyword: String
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // -1 means no row matched; any count that is read replaces it.
        var existingCount = -1
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select search_count from search_history where keyword = ?", arrayOf(keyword))
            if (cursor != null && cursor.moveToFirst()) {
                existingCount = cursor.getInt(cursor.getColumnIndex("search_count"))
            }
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        if (existingCount != -1) {
            existingCount += 1
            // Example: a keyword stored with count 4 is rewritten with count 5, and the keyword
            // stays a bound parameter.
            db.execSQL("update search_history set search_count = $existingCount where keyword = ?", arrayOf<Any>(keyword))
        } else {
            db.execSQL("insert into search_history (keyword, search_count) values (?, 1)", arrayOf<Any>(keyword))
        }
    }
}
