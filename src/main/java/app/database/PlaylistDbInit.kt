package app.database

import android.database.sqlite.SQLiteDatabase
import app.track.Track

/**
 * Database callback that only hands the given track to PlaylistRepository.resolveTrackId.
 */
class PlaylistDbInit(val track: Track) : suspend (SQLiteDatabase) -> Unit {

    override suspend fun invoke(db: SQLiteDatabase) {
        PlaylistRepository.resolveTrackId(db, track)
    }
}
