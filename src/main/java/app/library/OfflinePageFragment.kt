/*
 * Shows the tracks returned by queryTracks("") in a two-column grid. The query runs on the IO
 * dispatcher, and the RecyclerView and adapter are set up on the main thread once it returns.
 * While the fragment is started it listens on the default EventBus and re-queries on each
 * ReloadOfflineAdaptersEvent, swapping the adapter's list in place. When the view is destroyed,
 * the view and adapter references are dropped.
 */
package app.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.playlist.ReloadOfflineAdaptersEvent
import app.tracks.TrackListFragment
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OfflinePageFragment : TrackListFragment() {

    companion object {
        const val DEFAULT_ARG = 0
    }

    var recyclerView: RecyclerView? = null
    var adapter: OfflinePageAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.offline_page_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter and clearing both fields means no reference to the destroyed view
        // is kept, and a later reload only updates a null adapter, which does nothing.
        recyclerView?.adapter = null
        recyclerView = null
        adapter = null
    }

    /**
     * Registered only between onStart and onStop, so a ReloadOfflineAdaptersEvent posted while stopped is not
     * received.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Using the view lifecycle scope cancels this load if the view is destroyed before the
        // query finishes.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            var items = queryTracks("")

            withContext(Dispatchers.Main) {
                val activeView = view
                recyclerView = activeView.findViewById(R.id.ofp_recycler)
                recyclerView?.layoutManager =
                    GridLayoutManager(context, 2)

                // If the fragment is detached, context is null, so no adapter is created and the
                // grid stays empty.
                adapter = context?.let {
                    OfflinePageAdapter(
                        it, this@OfflinePageFragment,
                        items,
                        selectedIndex
                    )
                }
                recyclerView?.adapter = adapter
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReloadOfflineAdapters(event: ReloadOfflineAdaptersEvent) {
        // This runs in the fragment's scope rather than the view's, so it can finish after
        // onDestroyView; the null adapter then makes the update a no-op.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                val items = queryTracks("")

                withContext(Dispatchers.Main) {
                    adapter?.items = items
                    // The whole list is replaced, so every cell is rebound rather than diffed.
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
