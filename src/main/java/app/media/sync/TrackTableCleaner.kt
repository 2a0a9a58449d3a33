/*
 * Brings the track table in line with a scanned path-to-Track map. It reads every row whose
 * file_name starts with a slash and finds scanned paths absent from the table and table paths
 * absent from the scan. The first set is inserted through PlaylistRepository, the second is
 * deleted, and the inserted tracks are returned.
 */
package app.media.sync

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.actions2.CrashReporter
import app.database.PlaylistRepository
import app.track.Track
import java.util.TreeMap

class TrackTableCleaner(private val fileMap: java.util.TreeMap<String, Track>) {

    suspend fun clean(database: SQLiteDatabase): Map<String, Track> {
        val dbTracks = TreeMap<String, Track>()
        var cursor: Cursor? = null
        try {
            cursor = database.query(
                "track",
                arrayOf("file_name", "modified", "download_status"),
                "file_name like '/%'",
                null,
                null,
                null,
                "file_name"
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val track = Track()

                    val urlIdIdx = cursor.getColumnIndex("file_name")
                    // Null columns become an empty id, modified 0 and status 0.
                    val urlId = if (cursor.isNull(urlIdIdx)) null else cursor.getString(urlIdIdx)
                    track.urlId = urlId ?: ""

                    val modifiedIdx = cursor.getColumnIndex("modified")
                    val modified = if (cursor.isNull(modifiedIdx)) null else cursor.getLong(modifiedIdx)
                    track.modified = modified ?: 0L

                    val statusIdx = cursor.getColumnIndex("download_status")
                    val status = if (cursor.isNull(statusIdx)) null else cursor.getInt(statusIdx)
                    track.downloadStatus = (status ?: 0).toByte()

                    dbTracks[track.urlId] = track
                } while (cursor.moveToNext())
            }
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }

        // Subtracting a key set keeps entries whose key is missing: scanned {/a,/b} against table
        // {/b,/c} inserts /a and deletes /c.
        val tracksToInsert = fileMap - dbTracks.keys
        val tracksToDelete = dbTracks - fileMap.keys

        PlaylistRepository.insertTracks(database, tracksToInsert.values)

        val deleteKeys = tracksToDelete.keys
        if (deleteKeys.isNotEmpty()) {
            try {
                // One compiled statement is rebound for each key; an error is reported and stops
                // the remaining deletes, but earlier ones stay done.
                val statement = database.compileStatement("delete from track where file_name = ?")
                for (key in deleteKeys) {
                    statement.bindString(1, key)
                    statement.execute()
                }
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }

        return tracksToInsert
    }
}
