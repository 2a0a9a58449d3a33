package app.actions2

import app.database.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks up the playlist id in the background, then shows the queue on the main thread
suspend fun DelayedLaunchCoroutine(activity: MainActivity) {
    // Only the queue display is switched to Main; the lookup runs on the caller's dispatcher.
    val queueFragmentTarget = PlaylistRepository.getSpecialPlaylistId(activity, 16)
    withContext(Dispatchers.Main) {
        ShowQueueFragmentTask(activity, queueFragmentTarget)
    }
}
