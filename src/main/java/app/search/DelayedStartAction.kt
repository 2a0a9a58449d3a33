/*
 * Fetches a special playlist id and opens the recently played view with it on the main thread.
 */
package app.search

import app.database.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DelayedStartAction(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val position = PlaylistRepository.getSpecialPlaylistId(
            activity,
            14
        )
        // The UI step runs on Dispatchers.Main only after the lookup returns.
        withContext(Dispatchers.Main, RecentlyPlayedAction(activity, position))
    }
}
