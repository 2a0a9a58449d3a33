package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Resolves the type-15 playlist id when it is not cached yet, then applies [bookmarkPosition] to it
 * and refreshes its track count.
 */
internal suspend fun SQLiteDatabase.playlistSyncCoroutine(
    bookmarkPosition: Long,
    context: Context
) {
    // -1 marks an id that is not cached yet. Any other cached value is used without a database
    // lookup.
    val pid = PlaylistRepository.favoritesPlaylistId.takeIf { it != -1L }
        ?: PlaylistRepository.getSpecialPlaylistId(context, 15)

    PlaylistRepository.deleteTrackIfOrphan(this, bookmarkPosition, pid)
    PlaylistRepository.refreshTrackCount(pid, this)
}
