package app.database

import android.database.sqlite.SQLiteDatabase

/**
 * Resolves the playlist of type 14 and deletes it.
 */
internal suspend fun SQLiteDatabase.resetPlaylistCoroutine() {
    // The id is looked up on every call, not taken from a cache.
    val pid = PlaylistRepository.getPlaylistIdByType(this, 14)
    PlaylistRepository.deletePlaylist(pid, this)
}
