package app.playlist

import com.at.BaseApplication
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.feed2.SearchResultLoader
import app.database.ApplyTrackFilterCoroutine
import app.database.SyncPlaylistsAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Playlist loading job. Loads the playlist's tracks from the server, or from the Database when
 * the cached copy is still valid, and persists them in Database.
 */
class PlaylistLoadJob(private val input: Playlist) {

    suspend operator fun invoke() {
        val activity = BaseApplication.mainActivity ?: return
        // Without a live, non-finishing activity nothing is loaded and x is left as it was.
        if (activity.isDestroyed || activity.isFinishing) return

        @Suppress("NAME_SHADOWING")
        val x = input
        val isCacheExpired = PlaylistHelper.isCacheExpired(activity, x)
        if (x.id == -1L || isCacheExpired) {
            // A keyword containing a space is searched for; any other keyword is fetched
            // with fetchPlaylistAsync.
            x.tracks = if (x.keyword.contains(" "))
                withContext(Dispatchers.IO) { SearchResultLoader(activity, x.keyword) }
            else
                PlaylistHelper.fetchPlaylistAsync(BaseApplication.mainActivity, x.keyword)

            // Syncs only after x.tracks has been replaced by the fetched list.
            withContext(Dispatchers.IO, SyncPlaylistsAction(activity, x, isCacheExpired = isCacheExpired))
        } else {
            ///Load from Database
            withContext(DbExecutors.executor) { DatabaseReadAction(activity, ApplyTrackFilterCoroutine(x)) }
        }
    }
}
