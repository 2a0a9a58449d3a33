/*
 * Deletes every search_history row whose keyword equals the given text, then hands back the
 * caller's list untouched.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.MediaTextUtils

internal class SearchHistoryDeleteAction(
    private val keyword: String,
    private val results: ArrayList<*>
) : (SQLiteDatabase) -> ArrayList<*> {
    override fun invoke(db: SQLiteDatabase): ArrayList<*> {
        // The keyword is placed inside a quoted SQL literal, so its single quotes are escaped
        // first.
        val safeKeyword = MediaTextUtils.escapeSingleQuote(keyword)
        db.execSQL("delete from search_history where keyword = '$safeKeyword'")
        return results
    }
}
