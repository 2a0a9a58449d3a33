/*
 * Lists playlists of types 0 and 15, most recently modified first, each with how many times the
 * given track is linked to it. Callers can use this count to tell which playlists already hold the
 * track.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

internal class PlaylistsContainingTrackQuery(
    private val trackId: Long
) : (SQLiteDatabase) -> ArrayList<TrackItem> {
    override fun invoke(db: SQLiteDatabase): ArrayList<TrackItem> {
        val results = ArrayList<TrackItem>()
        // present is 0 when the track is not in that playlist and counts each link row, so a track
        // added twice gives 2.
        val sql =
            """
select p.id, p.name,
    (select count(*)
     from playlist p2
              inner join playlist_track pt on p2.id = pt.playlist_id
              inner join track t on t.id = pt.track_id
     where t.id = ? and p2.id = p.id) as present
from playlist p
where
    p.type = 0 or p.type = 15
order by modified_date desc;                
"""
                .trimIndent()
        val args = arrayOf(trackId.toString())
        val cursor = db.rawQuery(sql, args)
        cursor.use { safeCursor ->
            if (safeCursor.moveToFirst()) {
                do {
                    val id = safeCursor.getLong(0)
                    val name = safeCursor.getString(1)
                    val presentCount = safeCursor.getInt(2)
                    // Names are added as stored, with no localization.
                    results.add(TrackItem(presentCount, id, name))
                } while (safeCursor.moveToNext())
            }
        }
        return results
    }
}
