package app.search

import app.charts.ChartAdapter
import app.feed2.CacheLoader
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the chart tiles of a feed page (the chart page, cached like any list) on the caller's
 * dispatcher, keeps them as the adapter's sections and fills [holder]'s grid on the main thread.
 * Without a context, or with no tiles, the grid stays empty.
 */
class ChartSectionsLoader(
    private val adapter: TrackListAdapter,
    private val holder: PlaylistViewHolder
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = adapter.fragment.context ?: return
        val charts = Playlist()
        CacheLoader(context, charts, PlaylistHelper.getChartUrl(), "").load()
        if (charts.tracks.isEmpty()) return
        adapter.sections = ArrayList(charts.tracks)
        withContext(Dispatchers.Main) {
            holder.recyclerView.adapter = ChartAdapter(adapter.fragment, adapter.sections, holder.recyclerView)
        }
    }
}
