package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

/** Loads the tracks of [trackFilter] that match [like]. */
internal suspend fun SQLiteDatabase.updateTrackTitleCoroutine(trackFilter: Playlist, like: String) {
    // Only the query is delegated here, and this function issues no write of its own.
    PlaylistRepository.queryPlaylistTracks(this, trackFilter, like)
}
