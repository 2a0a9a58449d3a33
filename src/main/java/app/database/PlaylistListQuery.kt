/*
 * Loads playlists of types 0, 15 and 18, most recently modified first, into the caller's list,
 * each with a localized name and a count of linked tracks. Rows are appended, so entries already
 * in the list stay ahead of them.
 */
package app.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.media3.getLocalizedName

internal class PlaylistListQuery(
    private val context: Context,
    private val results: ArrayList<TrackItem>
) : (SQLiteDatabase) -> ArrayList<TrackItem> {
    override fun invoke(db: SQLiteDatabase): ArrayList<TrackItem> {
        var cursor: Cursor? = null
        try {
            // The subquery counts playlist_track rows for this playlist whose track still exists
            // in track, so links to removed tracks are not counted.
            cursor =
                db.rawQuery("select p.id, p.name, (select count(*) from playlist p2 inner join playlist_track pt on p2.id = pt.playlist_id inner join track t on t.id = pt.track_id where p2.id = p.id) as present from playlist p where p.type = 0 or p.type = 15 or p.type = 18 order by modified_date desc;",
                    null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val name = cursor.getString(1)
                    val localizedName = getLocalizedName(context, name)
                    val id = cursor.getLong(0)
                    val presentCount = cursor.getInt(2)
                    results.add(TrackItem(presentCount, id, localizedName))
                } while (cursor.moveToNext())
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return results
    }
}
