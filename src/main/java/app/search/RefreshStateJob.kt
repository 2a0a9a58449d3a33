/*
 * Refreshes the fragment's adapter, calling isEmptyPlaylist first only when the playlist's offset
 * is zero.
 */
package app.search

import app.remote.UsApiPlaylist

class RefreshStateJob(val fragment : ListFragment, val playlist : UsApiPlaylist) {
    suspend fun invoke() {
        val adapter = fragment.adapter
        if (playlist.offset == 0) {
            adapter.isEmptyPlaylist()
        }
        adapter.runAdapterRefresh()
    }
}
