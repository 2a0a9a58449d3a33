/*
 * Loads the local tracks whose title or artist contains the Playlist's keyword into that Playlist.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

internal class SearchTracksQuery(
    private val listState: Playlist,
) {
    fun execute(db: SQLiteDatabase) {
        // Single quotes are doubled so the keyword stays inside the SQL literals.
        val keyword = listState.keyword?.replace("'", "''")
        // A null keyword becomes the text null inside the patterns, so it matches titles or
        // artists containing that word.
        PlaylistRepository.readTracks(
            db,
            listState,
            "select * from track where file_name like '/%' " +
                "and (title like '%" + keyword + "%' or " +
                "artist like '%" + keyword + "%' or " +
                "artist like '%" + keyword + "%')",
        )
    }
}
