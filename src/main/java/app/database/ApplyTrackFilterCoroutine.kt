package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

/** Loads the tracks of [trackFilter] from the database. */
internal class ApplyTrackFilterCoroutine(private val trackFilter: Playlist) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        // Any value the load returns is discarded, because this function returns Unit.
        PlaylistRepository.loadPlaylistTracks(db, trackFilter)
    }
}
