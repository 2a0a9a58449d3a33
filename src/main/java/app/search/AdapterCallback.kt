package app.search

import androidx.lifecycle.lifecycleScope
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.database.PlaylistRepository
import app.dialogs.SortResult
import app.util.AppHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives the sort dialog's choice for [adapter]'s list (kind 13, the only kind): the tracks are
 * sorted by the chosen order at once and the list is shown again; a stored playlist also keeps
 * the order in the database, so it loads sorted next time.
 */
class AdapterCallback(private val adapter: TrackListAdapter, private val kind: Int) : (SortResult) -> Unit {
    override fun invoke(result: SortResult) {
        val playlist = adapter.playlist
        playlist.sortOrder = result.sortOption
        playlist.tracks = ArrayList(AppHelpers.sortTracksByOrder(playlist.sortOrder, playlist.tracks))
        adapter.sorted = true
        refreshAdapter(playlist, adapter)
        val context = adapter.fragment.context ?: return
        if (playlist.id == -1L) return
        adapter.fragment.lifecycleScope.launch(Dispatchers.IO) {
            withContext(DbExecutors.executor) {
                WriteBlock(context) { PlaylistRepository.upsertPlaylist(it, playlist) }
            }
        }
    }
}
