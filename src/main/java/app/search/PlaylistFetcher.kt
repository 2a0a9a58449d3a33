package app.search

import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the list page of [id], the link of [track]'s source (a playlist entry of providers 216 to
 * 218, or a catalogue track's own page), titled with the track's title. Launched on IO by the list
 * taps and the track menu; the page itself is shown on the main thread while [activity] lives.
 * The fourth argument of the launch form is the unused continuation slot and may be null.
 */
class PlaylistFetcher(
    private val activity: MainActivity,
    private val track: Track,
    private val id: String,
    @Suppress("UNUSED_PARAMETER") continuation: Any? = null
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        withContext(Dispatchers.Main) {
            if (!activity.isDestroyed && !activity.isFinishing) {
                SearchLauncher.openUrlScreen(id, track.title)
            }
        }
    }
}
