/*
 * Starts a playlist reload from the fragment's context. It returns null at once when the fragment
 * has no context. Otherwise it runs DatabaseReadWithValue on the database executor with a
 * LoadPlaylists that fills a fresh list.
 */
package app.playlist2

import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import kotlinx.coroutines.withContext
import app.playlist.Playlist
import kotlinx.coroutines.CoroutineScope

class PlaylistLoader(
    val adapter: PlaylistAdapter
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(coroutineScope: CoroutineScope): String? {
        val playlists = arrayListOf<Playlist>()
        val context = adapter.fragment.context ?: return null
        return withContext(DbExecutors.executor) {
            DatabaseReadWithValue(context, "", LoadPlaylists(adapter, playlists)) }
    }
}
