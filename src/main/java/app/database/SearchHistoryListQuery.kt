/*
 * Appends every saved search keyword to the caller's list, most often searched first.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

internal class SearchHistoryListQuery(
    private val results: ArrayList<String>
) : (SQLiteDatabase) -> ArrayList<String> {
    override fun invoke(db: SQLiteDatabase): ArrayList<String> {
        var cursor: Cursor? = null
        try {
            // Ties on search_count fall back to id descending, so two keywords each searched 3
            // times list the larger id first.
            cursor = db.rawQuery("select keyword from search_history order by search_count desc, id desc", null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val keyword = cursor.getString(cursor.getColumnIndex("keyword"))
                    results.add(keyword)
                } while (cursor.moveToNext())
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return results
    }
}
