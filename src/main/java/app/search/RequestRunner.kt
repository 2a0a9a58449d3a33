/*
 * Loads a page for the key on the IO dispatcher, passing the attempt count shared through an
 * IntRef.
 */
package app.search

import app.feed2.PageLoader
import app.playlist.Playlist
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RequestRunner(
    private val attemptCount: Ref.IntRef,
    private val key: String
) {
    /**
     * Runs the page loader on the IO dispatcher.
     */
    suspend fun run(): Playlist {
        // Read once before switching dispatchers; later changes to the counter don't affect this
        // call.
        val retry: Int = attemptCount.element
        return withContext(Dispatchers.IO) {
            PageLoader.load(retry, key)
        }
    }
}
