/*
 * Appends the id and name of each type-0 playlist that has at least one track to the caller's
 * results list, then returns that same list. Names matching 'my %' are skipped, and since SQLite
 * LIKE ignores ASCII case, 'My Mix' is skipped too.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

// SQL query: get playlists of type 0 that have at least one track and whose name does not start with 'my '
class PlaylistsWithTracksQuery(
    val results: ArrayList<Pair<Long, String>>
) : suspend (SQLiteDatabase) -> java.util.ArrayList<Pair<Long, String>> {
    override suspend fun invoke(db: SQLiteDatabase): java.util.ArrayList<Pair<Long, String>> {
        // The correlated subquery counts, for each playlist, only playlist_track rows whose track
        // row still exists.
        val query = "select p.id, p.name,     (select count(*)      from playlist p2               inner join playlist_track pt on p2.id = pt .playlist_id               inner join track t on t.id = pt.track_id      where p2.id = p.id) as track_count from playlist p  where p.type = 0 and track_count > 0  and p.name not like 'my %'"

        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(query, null)
            // Rows are appended rather than replacing the list, so entries already in results
            // stay, and a cursor with no rows leaves the list as it was.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    results.add(Pair(cursor.getLong(0), cursor.getString(1)))
                } while (cursor.moveToNext())
            }
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
        return results
    }
}
