package app.playlist2

import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.actions2.CrashReporter
import app.search.TrackListAdapter
import app.search.TrackViewHolder
import app.actions2.PlaybackController
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DragCallback(val kind: Int, val fragment: Fragment) : ItemTouchHelper.SimpleCallback(
    // no swipe, drag up and down
    ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
) {

    var fromPosition = -1
    var toPosition = -1

    /**
     * Kind 0 accepts only PlaylistHolder rows and any other kind only TrackViewHolder rows;
     * every other holder gets 0.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int = when (kind) {
        0 -> if (viewHolder is PlaylistHolder) {
            try {
                // Drag up and down, no swipe: 3 or (3 shl 16) = 0x30003.
                makeMovementFlags(getDragDirs(recyclerView, viewHolder), getSwipeDirs(recyclerView, viewHolder))
            } catch (ex: Exception) {
                // A failure is reported and yields 0 rather than propagating.
                CrashReporter.report(ex, false)
                0
            }
        } else 0

        else -> if (viewHolder is TrackViewHolder) {
            try {
                makeMovementFlags(getDragDirs(recyclerView, viewHolder), getSwipeDirs(recyclerView, viewHolder))
            } catch (ex: Exception) {
                CrashReporter.report(ex, false)
                0
            }
        } else 0
    }

    /**
     * Kind 0 swaps the two playlists and their stored positions in the adapter and marks both for
     * the position write when the drag ends. Other kinds swap the two tracks of a track list.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (from < 0 || to < 0 || (kind == 0 && viewHolder.itemViewType != target.itemViewType)) return false
        if (fromPosition == -1) fromPosition = from
        toPosition = to
        val adapter = recyclerView.adapter
        if (kind == 0 && adapter is PlaylistAdapter) {
            // Row 0 holds the top controls, so row n shows playlists[n - 1].
            val a = from - 1
            val b = to - 1
            if (a !in adapter.playlists.indices || b !in adapter.playlists.indices) return false
            val first = adapter.playlists[a]
            val second = adapter.playlists[b]
            val position = first.position
            first.position = second.position
            second.position = position
            adapter.playlists[a] = second
            adapter.playlists[b] = first
            adapter.selectedIds.add(first.id)
            adapter.selectedIds.add(second.id)
        } else if (adapter is TrackListAdapter && viewHolder is TrackViewHolder && target is TrackViewHolder) {
            // The rows keep their places in the adapter's items; the tracks they show swap.
            val a = viewHolder.trackIndex
            val b = target.trackIndex
            if (a !in adapter.playlist.tracks.indices || b !in adapter.playlist.tracks.indices) return false
            Collections.swap(adapter.playlist.tracks, a, b)
            viewHolder.trackIndex = b
            target.trackIndex = a
        }
        adapter?.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        when (kind) {
            0 -> {
                super.clearView(recyclerView, viewHolder)
                // Both kinds leave the row background transparent once the base handling has run.
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                // A finished drag writes the moved playlists' positions.
                if (fromPosition != -1 && fromPosition != toPosition && fragment is PlaylistFragment) {
                    fragment.lifecycleScope.launch(Dispatchers.IO, block = ReloadPlaylists(fragment))
                }
            }

            else -> {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                // A finished drag hands the new order on, as the track menu's moves do.
                val adapter = recyclerView.adapter
                if (fromPosition != -1 && fromPosition != toPosition && adapter is TrackListAdapter) {
                    adapter.playingTrack = PlaybackController.getCurrentTrack()
                    adapter.runAdapterRefresh()
                }
            }
        }
        fromPosition = -1
        toPosition = -1
    }
}
