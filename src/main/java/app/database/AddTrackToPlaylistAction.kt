/*
 * Adds one track to a playlist by counting the playlist's current rows, inserting the new id, and
 * then writing the updated track count.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

internal class AddTrackToPlaylistAction(private val trackId: Long, private val playlistId: Long, private val title: String) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        val ids = longArrayOf(trackId)
        val total = db.rawQuery("select count(track_id) from playlist_track where playlist_id = $playlistId", null).use { if (it == null || !it.moveToFirst()) 0 else it.getInt(0) }
        PlaylistRepository.addTracksToPlaylist(db, playlistId, ids)
        val totalTracks = total + ids.size
        // This is true only when the count was 0: for example 0 + 1 == 1. In that case a first
        // track also sets the cover from the title.
        if (totalTracks == ids.size) {
            PlaylistRepository.updateTrackCountAndCover(db, playlistId, ids.size, title)
        } else {
            PlaylistRepository.updateTrackCount(db, playlistId, totalTracks)
        }
    }
}
