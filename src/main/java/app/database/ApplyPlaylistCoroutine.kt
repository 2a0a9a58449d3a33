package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/** Passes [pid] to [PlaylistRepository.setCurrentTrack] with this database. */
internal suspend fun SQLiteDatabase.applyPlaylistCoroutine(context: Context, pid: Long) {
    // Both [context] and [pid] are forwarded unchanged.
    PlaylistRepository.setCurrentTrack(context, this, pid)
}
