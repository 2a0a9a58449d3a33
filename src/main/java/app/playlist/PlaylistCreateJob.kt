package app.playlist

import android.content.Context
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.database.ApplyTrackFilterCoroutine
import app.database.SyncPlaylistsAction
import app.feed2.PodcastFeedLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Playlist creation job. Fetches tracks via [PodcastFeedLoader] when the playlist is new or its
 * cache has expired and persists them through [SyncPlaylistsAction]; otherwise loads them
 * from the database.
 */
class PlaylistCreateJob(private val c: Context, private val x: Playlist) {

    suspend operator fun invoke() {
        val isCacheExpired = PlaylistHelper.isCacheExpired(c, x)
        // An id of -1 means the playlist was never stored, so it is always fetched online.
        if (x.id == -1L || isCacheExpired) {
            //region Fetch online
            withContext(Dispatchers.IO) { PodcastFeedLoader(x).load() }
            // Runs after the loader so the sync persists the tracks the loader just filled in.
            withContext(Dispatchers.IO, SyncPlaylistsAction(c, x, isCacheExpired = isCacheExpired))
            //endregion
        } else {
            //region Load a copy from the database and apply it to the playlist
            val loadedPlaylist = PlaylistHelper.copyPlaylist(x)
            // The read fills a copy; x is changed only afterwards, through updatePlaylist.
            withContext(DbExecutors.executor) { DatabaseReadAction(c, ApplyTrackFilterCoroutine(loadedPlaylist)) }
            PlaylistHelper.updatePlaylist(loadedPlaylist, x)
            //endregion
        }
    }
}
