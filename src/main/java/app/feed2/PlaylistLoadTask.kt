/*
 * Loads a playlist by choosing between re-filtering its stored tracks and fetching it again
 * through PodcastLoader, depending on whether it has a stored id and whether its cache has
 * expired.
 */
package app.feed2

import android.content.Context
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.database.ApplyTrackFilterCoroutine
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import kotlinx.coroutines.withContext

class PlaylistLoadTask(
    private val context: Context,
    private val playlist: Playlist,
    private val query: String,
) {

    suspend fun load() {
        val ignoreTTL = PlaylistHelper.isCacheExpired(context, playlist)
        // An id of -1 or an expired cache forces the fetch path, and the expiry flag then travels
        // on as ignoreTTL.
        if (playlist.id != -1L && ignoreTTL.not()) {
            // Just apply filter over existing results
            withContext(DbExecutors.executor) {
                DatabaseReadAction(
                    context,
                    ApplyTrackFilterCoroutine(playlist)
                )
            }
        } else {
            // The provider id doubles as the user id, and the empty artwork argument leaves the
            // cover taken from the first shuffled track.
            PodcastLoader.instance.loadPlaylist(
                context,
                playlist, playlist.providerId, query, ignoreTTL, ""
            )
        }
    }
}
