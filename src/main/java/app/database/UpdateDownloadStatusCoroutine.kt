package app.database

import android.database.sqlite.SQLiteDatabase

/** Persists the download status flag for a track. */
internal suspend fun SQLiteDatabase.updateDownloadStatusCoroutine(status: Byte, trackId: Long) {
    // The status byte is written as decimal text inside quotes, so 3 becomes '3'.
    execSQL("update track set download_status = '$status' where track.id = $trackId")
}
