package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist
import kotlin.jvm.internal.Ref

/**
 * Reads the first playlist matching [where] by descending id and stores it in [result] when it
 * has tracks; returns [result]'s element.
 */
internal suspend fun SQLiteDatabase.loadLatestPlaylistCoroutine(
    where: String,
    result: Ref.ObjectRef<Playlist?>
): Playlist? {
    val columns = PlaylistRepository.getPlaylistColumns()
    // Sorting by id desc makes the first row the one with the highest id.
    query(false, "playlist", columns, where, null, null, null, "id desc", null)
        .use { cursor ->
            if (cursor.moveToFirst()) {
                val playlist = Playlist()
                PlaylistRepository.readPlaylist(cursor, playlist)
                // A playlist with no tracks leaves [result] untouched, so its earlier value,
                // possibly null, is returned.
                if (playlist.trackCount > 0) {
                    result.element = playlist
                }
            }
        }
    return result.element
}
