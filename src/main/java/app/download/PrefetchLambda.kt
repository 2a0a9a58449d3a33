/*
 * Constructs a GenreLoader on the IO dispatcher, then, once that returns, runs RefreshGenreLambda
 * for the same genre on the main dispatcher.
 */
package app.download

import android.content.Context
import app.feed2.GenreLoader
import app.media3.GenreEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrefetchLambda(val context: Context, val genre: GenreEntry) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        withContext(Dispatchers.IO) { GenreLoader(context) }

        withContext(Dispatchers.Main, RefreshGenreLambda(genre))
    }
}
