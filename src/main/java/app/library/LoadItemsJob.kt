/*
 * Passes the playback controller's current playlist tracks and the adapter's context to
 * SaveTracksCoroutine, run on the IO dispatcher.
 */
package app.library

import kotlinx.coroutines.withContext
import app.actions2.PlaybackController
import app.database.SaveTracksCoroutine
import kotlinx.coroutines.Dispatchers

suspend fun LoadItemsJob(adapter: OfflinePageAdapter) {
    val context = adapter.context
    val tracks = PlaybackController.playlist.tracks
    withContext(Dispatchers.IO) {
        SaveTracksCoroutine(context, tracks)
    }
}
