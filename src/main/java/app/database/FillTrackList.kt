package app.database

import android.database.sqlite.SQLiteDatabase

// SQL IO: fill the given list from the database
class FillTrackList(
    val tracks: ArrayList<Pair<Long, String>>,
) {
    suspend operator fun invoke(db: SQLiteDatabase): ArrayList<Pair<Long, String>> {
        // The list passed in is filled in place and returned.
        PlaylistRepository.loadPlaylists(db, tracks)
        return tracks
    }
}
