/*
 * Checks whether a playlist has at least one track row linked to it through playlist_track. It
 * stores the answer in a shared BooleanRef and also returns it.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.actions2.CrashReporter
import kotlin.jvm.internal.Ref

internal class HasPlaylistTracksCheck(private val playlistId: Long, private val hasTracks: Ref.BooleanRef) {
    operator fun invoke(db: SQLiteDatabase): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from playlist p inner join playlist_track pt on p.id = pt.playlist_id inner join track t on t.id = pt.track_id where p.id = $playlistId", null)
            // The flag is true only if the join yields a row. If an exception is thrown, the ref
            // keeps its earlier value, and that value is returned.
            hasTracks.element = cursor != null && cursor.moveToFirst()
        } catch(ignore: Exception) {
            CrashReporter.report(ignore, false)
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
        return hasTracks.element
    }
}
