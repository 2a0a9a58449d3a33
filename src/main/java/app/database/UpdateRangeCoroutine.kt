package app.database

import android.database.sqlite.SQLiteDatabase

/** Applies [first] to the playlist [second] and refreshes that playlist's track count. */
internal suspend fun SQLiteDatabase.updateRangeCoroutine(first: Long, second: Long) {
    // The count is refreshed after the delete so it reflects the removal.
    PlaylistRepository.deleteTrackIfOrphan(this, first, second)
    PlaylistRepository.refreshTrackCount(second, this)
}
