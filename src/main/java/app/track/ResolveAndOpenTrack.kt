/*
 * Resolves the track's playable URL to a permalink on an IO thread, then opens that link in the
 * browser view on the main thread once resolution has returned.
 */
package app.track

import app.feed2.PermalinkFetcher
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResolveAndOpenTrack(private val act: MainActivity, private val track: Track) {
    suspend fun run() {
        val resolvedUrl = withContext(Dispatchers.IO) { PermalinkFetcher(track.playableUrl).run() }
        withContext(Dispatchers.Main) { OpenUrlInBrowser(act, resolvedUrl).run() }
    }
}
