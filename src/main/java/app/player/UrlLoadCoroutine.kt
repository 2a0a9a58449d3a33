/*
 * Resolves a track's playable URL on the IO dispatcher, then posts a UrlPlaybackTask to the
 * owner's main handler; the shuffle flag fills that task's playWhenReady slot.
 */
package app.player

import app.track.Track
import app.track.TrackSourceResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UrlLoadCoroutine(val owner2: AudioPlayer, val request: Track, val positionMs: Long, val shuffle:Boolean) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val url = withContext(Dispatchers.IO) { TrackSourceResolver(request).resolve() }
        synchronized(owner2) {
            owner2.mainHandler.post(UrlPlaybackTask(positionMs, owner2, url, shuffle))
        }
    }
}
