/*
 * Looks up a playlist id for one type by handing the connection to PlaylistRepository when
 * invoked.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

internal class PlaylistCountByTypeQuery(
    private val type: Int
) {
    operator fun invoke(db: SQLiteDatabase): Long {
        return PlaylistRepository.getPlaylistIdByType(db, type)
    }
}
