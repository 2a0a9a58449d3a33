package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

/** Loads the tracks of [trackFilter] from the database. */
internal suspend fun SQLiteDatabase.applyTrackFilterCoroutine(trackFilter: Playlist) {
    // Any value the load returns is discarded, because this function returns Unit.
    PlaylistRepository.loadPlaylistTracks(this, trackFilter)
}
