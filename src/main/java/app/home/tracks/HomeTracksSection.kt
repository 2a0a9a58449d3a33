/*
 * Shows the home tracks section as a horizontally scrolling grid. On bind it sets a two-row layout
 * manager and passes loadTracks to the base class's loadItems, along with a LambdaDispatcher built
 * with the holder. loadTracks saves the home playlist from its URL through CacheSaver on the IO
 * dispatcher, then runs RandomPlaylistSelector on the main thread, and returns the playlist's
 * track list.
 */
package app.home.tracks

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions2.RandomPlaylistSelector
import app.carousel.ItemsViewHolder
import app.carousel.LazyFragmentAdapter
import app.feed2.CacheSaver
import app.lambdas.LambdaDispatcher
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.track.Track
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeTracksSection(itemViewType: Int, fragment: Fragment) : LazyFragmentAdapter(itemViewType, fragment) {

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: ItemsViewHolder = viewHolder as ItemsViewHolder
        val context = fragment.context
        // A span count of 2 with HORIZONTAL orientation gives two rows that scroll sideways.
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)
        holder.recyclerView.layoutManager = layoutManager
        // The loader is passed as a lambda, so the base class decides when loadTracks runs.
        loadItems({ loadTracks() }, LambdaDispatcher(22, holder, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.recycler_cell, parent, false)
        return ItemsViewHolder(view)
    }

    suspend fun loadTracks(): ArrayList<Track> {
        val playlist = Playlist(type = 1)
        // With no context, because the fragment is detached, the save is skipped, but the selector
        // still runs on the empty playlist.
        fragment.context?.let {
            withContext(Dispatchers.IO) { CacheSaver(it, playlist, PlaylistHelper.getHomeUrl()).save() }
        }
        // Runs only after the IO save has finished, since withContext suspends until its block
        // returns.
        withContext(Dispatchers.Main) { RandomPlaylistSelector(playlist)() }
        return playlist.tracks
    }
}
