/*
 * Chooses a tracks query from the adapter's span count and runs it through DatabaseReadAction on
 * the database executor, using the name at the given position and the given playlist. It does
 * nothing if the adapter's fragment has no context.
 */
package app.library

import kotlinx.coroutines.withContext
import app.actions.DbExecutors
import app.actions.DatabaseReadAction
import app.database.AlbumTracksQuery
import app.database.ArtistTracksQuery
import app.database.GenreTracksQuery
import app.playlist.Playlist

suspend fun DeleteItemJob(
    adapter: OfflinePageAdapter,
    position: Int,
    playlist: Playlist
) {
    val context = adapter.fragment.context ?: return
    val name = adapter.getLowerCaseName(position)
    // Span count 4 builds ArtistTracksQuery, 3 builds AlbumTracksQuery, and any other value builds
    // GenreTracksQuery.
    when (adapter.spanCount) {
        4 -> {
            val task = ArtistTracksQuery(playlist, name)
            withContext(DbExecutors.executor) {
                DatabaseReadAction(context, task)
            }
        }
        3 -> {
            val task = AlbumTracksQuery(playlist, name)
            withContext(DbExecutors.executor) {
                DatabaseReadAction(context, task)
            }
        }
        else -> {
            val task = GenreTracksQuery(playlist, name)
            withContext(DbExecutors.executor) {
                DatabaseReadAction(context, task)
            }
        }
    }
}
