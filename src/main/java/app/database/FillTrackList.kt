package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

// SQL IO: fill the given list from the database
class FillTrackList(
    val tracks: ArrayList<Playlist>,
) : suspend (SQLiteDatabase) -> ArrayList<Playlist> {
    override suspend fun invoke(db: SQLiteDatabase): ArrayList<Playlist> {
        // The list passed in is filled in place and returned.
        PlaylistRepository.loadPlaylists(db, tracks)
        return tracks
    }
}
