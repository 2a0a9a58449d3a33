/*
 * Renames a playlist by id and does nothing when the id is -1.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.MediaTextUtils

internal class RenamePlaylistTask(
    private val playlistId: Long,
    private val newName: String,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        if (playlistId != -1L) {
            // The name goes in as a quoted literal, so its single quotes are escaped first.
            db.execSQL(
                "update playlist set name = '" +
                    MediaTextUtils.escapeSingleQuote(newName) + "' where id = " + playlistId,
            )
        }
    }
}
