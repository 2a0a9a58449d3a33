/*
 * When invoked, asks SearchLauncher to play the genre's resource item using its id and cache TTL.
 */
package app.download

import app.media3.GenreEntry
import app.search.SearchLauncher
import kotlinx.coroutines.CoroutineScope

class RefreshGenreLambda(val genre: GenreEntry) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        SearchLauncher.playResourceItem(genre.genreId, genre.cacheTtl)
    }
}
