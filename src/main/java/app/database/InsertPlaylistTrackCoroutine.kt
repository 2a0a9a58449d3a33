/*
 * Appends one track to a playlist's playlist_track links. It picks the playlist id, bumps that
 * playlist's track count, counts the existing links to choose a position, then inserts the link
 * with the bookmark data and a timestamp.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.track.Track

/**
 * Appends the track at the end of the playlist (resolved by type 17 when not cached) and records
 * the requested bookmark.
 */
internal suspend fun SQLiteDatabase.insertPlaylistTrackCoroutine(
    track: Track,
    bookmarkPosition: Long,
    bookmarkPlaylistId: Long
) {
    val pid = PlaylistRepository.queuePlaylistId.takeIf { it != -1L }
        ?: PlaylistRepository.getPlaylistIdByType(this, 17)
    if (track.trackId != -1L) PlaylistRepository.incrementTrackCount(pid, this)

    var playlistCount = 0
    var cursor: Cursor? = null
    try {
        // The current link count becomes the new row's position, so with 3 existing links the
        // track gets position 3. It stays 0 if no row is read.
        cursor = rawQuery("SELECT count(*) as c FROM playlist_track WHERE playlist_id=$pid", null)
        if (cursor != null && cursor.moveToFirst()) {
            playlistCount = cursor.getInt(cursor.getColumnIndex("c"))
        }
    } finally {
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
    }
    // A track id of -1 writes no link, matching the skipped count increment above.
    if (track.trackId != -1L) {
        val values = ContentValues().apply {
            put("track_id", track.trackId)
            put("playlist_id", pid)
            put("position", playlistCount)
            put("bookmark_position", bookmarkPosition)
            put("bookmark_playlist_id", bookmarkPlaylistId)
            put("created_date", System.currentTimeMillis())
        }
        insert("playlist_track", null, values)
    }
}
