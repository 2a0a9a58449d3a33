/*
 * Opens the playlist from a list fragment's adapter in the main activity, and does nothing when
 * the activity is null, destroyed or finishing.
 */
package app.search

import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class FragmentStationOpener(
    private val activity: MainActivity?,
    private val fragment: ListFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (activity == null || activity.isDestroyed) {
            return
        }
        if (activity.isFinishing) {
            return
        }
        activity.openPlaylist(fragment.adapter.playlist)
    }
}
