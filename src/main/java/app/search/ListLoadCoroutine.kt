package app.search

import app.actions2.PlaybackController
import app.playlist.PlaylistHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * First load of a list screen, run on IO when its view is created with no tracks (or when
 * progress was requested). A list with a page loader fills its playlist through it; a stored
 * list whose cache is still valid (or that never expires, such as the queue or the history) is
 * read from the database; any other list fetches its first page and keeps it.
 */
class ListLoadCoroutine(private val fragment: ListFragment) {
    suspend fun invoke() = coroutineScope {
        val adapter = fragment.adapter
        val context = fragment.context ?: return@coroutineScope
        if (PendingSwapCoroutine(adapter)()) return@coroutineScope
        val playlist = adapter.playlist
        if (adapter.isQueueMode) {
            val queue = PlaylistHelper.copyPlaylist(PlaybackController.playlist)
            queue.title = PlaybackController.playlist.title
            queue.tracks = ArrayList(PlaybackController.playlist.tracks)
            queue.position = playlist.position
            withContext(Dispatchers.Main) { refreshAdapter(queue, adapter) }
            return@coroutineScope
        }
        // The local library's list is read from the track table, never fetched.
        if (adapter.localTracks != null) return@coroutineScope adapter.refreshAsync()
        if (playlist.id != -1L && !PlaylistHelper.isCacheExpired(context, playlist)) {
            adapter.refreshAsync()
        } else {
            adapter.loadPlaylist(context, adapter.loadNextPage(this))
        }
    }
}
