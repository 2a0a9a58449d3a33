/*
 * Hosts a list of the device's local tracks and plays them when one is tapped. On first view
 * creation it builds a TracksAdapter, starts a coroutine that loads tracks on the IO dispatcher,
 * and then applies them on the main thread through a DiffUtil update. The adapter stays in the
 * fragment after the view is destroyed, so a recreated view shows the tracks already loaded
 * instead of loading them again. A tap turns the shown list into the current playlist, starting at
 * the tapped row, and switches the activity to the player.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ItemClickSupport
import android.util.Log
import app.actions2.PlaybackController
import app.playlist.Playlist
import app.track.Track
import app.track.TrackListLoader
import com.at.MainActivity
import com.at.components.options.Options
import kotlinx.coroutines.coroutineScope
import atradio.app.R
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TracksFragment : Fragment() {
    private var layoutManager: LinearLayoutManager? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: TracksAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.list_fragment, container, false)
    }

    override fun onDestroyView() {
        // Detaching the adapter lets the old view tree be released; the adapter and its tracks
        // stay in the fragment for the next view.
        recyclerView?.itemAnimator = null
        recyclerView?.adapter = null
        recyclerView = null
        layoutManager = null
        super.onDestroyView()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {

        recyclerView = view?.findViewById(R.id.recycler_view)

        recyclerView?.let {
            // reuse the click support already attached to this view, if any
            val itSup = it.getTag(R.id.item_click_support) as ItemClickSupport? ?: ItemClickSupport(it)
            itSup.onItemClickListener = { _, position, _ ->
                setPlaylistAndPlay(position)
                (activity as MainActivity).closeDrawerAndOpenPlayer()
            }

            view?.let { root ->
                recyclerView = root.findViewById(R.id.recycler_view)

                layoutManager = LinearLayoutManager(requireContext())
                var adapter1 = adapter

                // Only the first view of this fragment instance creates an adapter and starts a
                // load; later views reuse both.
                if (adapter1 == null) {
                    activity
                    adapter1 = TracksAdapter()
                    adapter1.fragment = this
                    adapter1.tracks = emptyList()

                    // lifecycleScope follows the fragment, not its view, so the load can finish
                    // after the view is gone; the attached check below guards the update.
                    lifecycleScope.launch {
                        val t1 = System.currentTimeMillis()
                        val ap = withContext(IO) { getTracksCP3() }
                        val z = System.currentTimeMillis() - t1
                        withContext(Main) {
                            if (attached) {
                                log("MediaMonitorCallback", "AAPListCoroutine  total $z   new=${ap.size} ", false)
                                // The new list must be set on the adapter before updates are
                                // dispatched, because binding after each notification reads
                                // adapter1.tracks.
                                val oldData = adapter1.tracks
                                adapter1.tracks = ap
                                DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                                    override fun getOldListSize() = oldData.size
                                    override fun getNewListSize() = ap.size

                                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                                        // Rows match by trackId and are unchanged only if the
                                        // Track objects are equal, so an edited track rebinds in
                                        // place rather than moving.
                                        return oldData[oldItemPosition].trackId == ap[newItemPosition].trackId
                                    }

                                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                                        return oldData[oldItemPosition] == ap[newItemPosition]
                                    }
                                }).dispatchUpdatesTo(adapter1)
                            }
                        }
                    }
                    adapter = adapter1
                }

                recyclerView?.layoutManager = layoutManager
                recyclerView?.adapter = adapter
            }
        }
    }

    /** True while the fragment is added to its activity. */
    private val attached: Boolean
        get() = isAdded

    /** Logs a message under [tag]; [always] is kept for the callers' form and changes nothing. */
    private fun log(tag: String, message: String, @Suppress("UNUSED_PARAMETER") always: Boolean) {
        // Always logs at debug level, whatever always is.
        Log.d(tag, message)
    }

    /** The local tracks, read in the order the library uses for them (Options.localTracksOrder). */
    private suspend fun getTracksCP3(): List<Track> {
        // Without a context, such as after detaching, the result is an empty list and the adapter
        // shows no rows.
        val context = context ?: return emptyList()
        return coroutineScope {
            // The loader runs inside this coroutine scope, so cancelling the caller's coroutine
            // also cancels the load.
            TrackListLoader(Options.localTracksOrder, context, Playlist(), true).invoke(this).tracks
        }
    }

    /** Plays the shown tracks as the current playlist, starting at [position]. */
    private fun setPlaylistAndPlay(position: Int) {
        val tracks = adapter?.tracks ?: return
        // Positions outside the current list, for example from a stale click during an update, are
        // ignored.
        if (position !in tracks.indices) return
        // The list is copied, so later adapter updates do not change the playlist being played.
        PlaybackController.loadPlaylist(Playlist(tracks = ArrayList(tracks)), 1, position, 0L)
    }
}
