/*
 * Reads a playlist's current track ids, deletes all of its playlist_track rows, and inserts the
 * given track followed by the old ids. It then sets the count and cover.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

internal class RemoveTrackFromPlaylistAction(private val trackId: Long, private val playlistId: Long, private val title: String) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // Rebuilds the playlist's track list with the given track first, followed by the existing tracks.
        var ids = longArrayOf(trackId)
        db.rawQuery("select track_id from playlist_track where playlist_id = $playlistId", null).use { c ->
            if (c != null && c.moveToFirst()) {
                do { ids += c.getLong(0) } while (c.moveToNext())
            }
        }
        db.execSQL("delete from playlist_track where playlist_id=$playlistId")
        PlaylistRepository.addTracksToPlaylist(db, playlistId, ids)
        // The count is ids.size and includes the given track. For example, 3 existing rows give 4.
        PlaylistRepository.updateTrackCountAndCover(db, playlistId, ids.size, title)
    }
}
