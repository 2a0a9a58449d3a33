package app.database

import android.database.sqlite.SQLiteDatabase
import app.track.Track

/**
 * Database callback that only hands the given track to PlaylistDao.resolveTrackId.
 */
class PlaylistDbInit(val track: Track) : suspend (SQLiteDatabase) -> Unit {

    override suspend fun invoke(db: SQLiteDatabase) {
        PlaylistDao.resolveTrackId(db, track)
    }
}
