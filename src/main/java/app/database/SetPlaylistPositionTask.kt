/*
 * Stores a position in the playlist row with the given id; an id with no row updates nothing.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

internal class SetPlaylistPositionTask(
    private val playlistId: Long,
    private val position: Int,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        db.execSQL(
            "update playlist set position = " + position +
                " where id = " + playlistId,
        )
    }
}
