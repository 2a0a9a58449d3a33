/*
 * Has the adapter's page loader fill a copy of the playlist, merges the copy back, applies the
 * queue limit and imports it; returns false without a loader.
 */
package app.search

import app.playlist.PlaylistHelper

class PendingSwapCoroutine(
    private val adapter: TrackListAdapter,
) {
    suspend operator fun invoke(): Boolean {
        val pageLoader = adapter.pageLoader ?: return false
        val playlist = PlaylistHelper.copyPlaylist(adapter.playlist)
        pageLoader.emit(playlist)
        PlaylistHelper.updatePlaylist(playlist, adapter.playlist)
        TrackListAdapter.applyQueueLimit(adapter.playlist, adapter)
        adapter.importPlaylistIfNeeded(playlist)
        return true
    }
}
