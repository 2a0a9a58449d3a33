/*
 * Loads playlist 1 through a track-filter read on the database executor, then hands it to
 * shuffleIntervalCoroutine on the main thread so the check and dialog see the loaded tracks.
 */
package app.actions2

import app.actions.DbExecutors
import app.actions.DatabaseReadAction
import app.database.ApplyTrackFilterCoroutine
import app.playlist.Playlist
import com.at.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun settingsLoadCoroutine(activity: SettingsActivity) {
    val playlist = Playlist(1L)

    withContext(DbExecutors.executor) {
        DatabaseReadAction(activity, ApplyTrackFilterCoroutine(playlist))
    };

    withContext(Dispatchers.Main) {
        shuffleIntervalCoroutine(playlist, activity)
    }
}
