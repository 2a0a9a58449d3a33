/*
 * Reads every playlist row whose type is 0, 15 or 18 and appends each one to the caller's list as
 * a TrackItem with a localized name. The cursor is closed in the finally block even when the query
 * or a read throws.
 */
package app.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.media3.getLocalizedName

class PlaylistLoader(val context: Context, private val items: ArrayList<TrackItem>) : suspend (SQLiteDatabase) -> ArrayList<TrackItem> {

    override suspend fun invoke(db: SQLiteDatabase): ArrayList<TrackItem> {
        var cursor: Cursor? = null
        try {
            with(db) {
                cursor = rawQuery("select p.id, p.name from playlist p where p.type = 0 or p.type = 15 or p.type = 18;", null)
                cursor?.apply {
                    if (moveToFirst()) {
                        do {
                            // Column 0 is the playlist id and column 1 the stored name, which
                            // getLocalizedName turns into display text using the held context.
                            items.add(TrackItem(0, getLong(0), getLocalizedName(context, getString(1))))
                        } while (moveToNext())
                    }
                }
            }
        } finally {
            cursor?.apply { if (!isClosed) close() }
        }
        // Returns the same list it was given, so anything already in it stays ahead of the new
        // rows.
        return items
    }
}
