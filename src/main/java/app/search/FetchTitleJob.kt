/*
 * Runs a TitleFetcher for the given URL on the IO dispatcher and suspends the caller until it
 * finishes.
 */
package app.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchTitleJob(private val url: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO, TitleFetcher(url))
    }
}
