/*
 * Refreshes a playlist in place, either by loading and syncing fresh tracks or by filtering stored
 * ones and reading back their continuation. The choice uses the same id and cache-expiry test as
 * PlaylistLoadTask. source2 is the same object as source, so every change made here is visible to
 * the caller.
 */
package app.feed2

import android.content.Context
import app.actions.DatabaseReadAction
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.ApplyTrackFilterCoroutine
import app.database.PlaylistContinuation
import app.database.SyncPlaylistsAction
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistRefresher(
    private val context: Context,
    private val source: Playlist,
) {

    suspend fun refresh() {
        val ignoreTTL = PlaylistHelper.isCacheExpired(context, source)
        val source2: Playlist
        // Fetch path: tracks are loaded on the IO dispatcher before any sync, because the sync
        // needs the loaded tracks.
        if (source.id == -1L || ignoreTTL) {
            source2 = source
            withContext(Dispatchers.IO) {
                PlaylistTracksLoader(context, source2).load()
            }
            // If the load produced no tracks, no sync is run, so stored data is left as it was.
            if (source2.hasTracks()) {
                withContext(Dispatchers.IO) {
                    SyncPlaylistsAction(
                        context,
                        source2, ignoreTTL
                    ).invoke(this)
                }
            }
        } else {
            // Else, just apply filter over existing results
            source2 = source
            withContext(DbExecutors.executor) {
                DatabaseReadAction(
                    context,
                    ApplyTrackFilterCoroutine(source2)
                )
            }
            // The continuation read runs only after the filter step has finished, since each
            // withContext call suspends until its block completes.
            val playlistId = source2.id
            val result =
                withContext(DbExecutors.executor) {
                    DatabaseReadWithValue(
                        context, "",
                        PlaylistContinuation(playlistId)
                    )
                }
            // This writes the stored continuation onto the caller's playlist; the fetch path never
            // sets it.
            source2.continuation = result
        }
    }
}
