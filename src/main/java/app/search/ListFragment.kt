/*
 * Shows a playlist as a RecyclerView list driven by a TrackListAdapter that outlives the
 * fragment's views. onViewCreated wires the layout manager, adapter, infinite scrolling and drag
 * helper, and starts a background load when the playlist is empty or progress is requested.
 * Between onStart and onStop it receives EventBus events that reload results, refresh rows or hand
 * work to action classes. Scrolling to the playing track runs through scrollToPlayingTrack, and
 * scheduleScrollTo debounces scroll tasks on uiHandler. onDestroyView releases ads, handlers and
 * the RecyclerView so a later onViewCreated can rebuild them.
 */
package app.search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions2.Analytics
import app.actions2.PlaybackController
import app.media.playlist.DataChangedEvent
import app.media.playlist.PlaylistSource
import app.media.playlist.RefreshEvent
import app.media3.dpToPx
import app.playlist2.DragCallback
import app.track.Track
import app.ui.DeferredTask
import app.util.ResultUtils
import atradio.app.R
import com.at.MainActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ListFragment : Fragment(), ViewHolderListener {
    /**
     * Created with the fragment rather than with the view, so its playlist and flags survive view
     * recreation; onDestroyView only clears its per-view state.
     */
    val adapter = TrackListAdapter(this)
    /**
     * Main-thread handler for delayed page and scroll tasks; all its callbacks are removed in
     * onDestroyView.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    var savedIndex = 0
    var savedOffset = 0

    var recyclerView: RecyclerView? = null
    var layoutManager: LinearLayoutManager? = null
    /**
     * Uptime of the last scheduleScrollTo call, used to pick the delay for the next one.
     */
    var lastScrollTime = 0L
    /**
     * The most recently posted scroll task, which a newer call removes before posting its own.
     */
    var pendingScrollTask: DeferredTask? = null
    var scrollTask: DeferredTask? = null
    var hasPendingLoad = false
    /**
     * Pixel shift applied after scrolling to the playing track; set in onViewCreated.
     */
    var scrollOffset = 0

    /**
     * When true, scrollToPlayingTrack only jumps to the row, skipping the extra offset and the app
     * bar collapse.
     */
    var scrollToTop = false
    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.list_fragment, container, false)
    }

    companion object {
        const val INITIAL_INDEX = 0
    }

    override
    /**
     * Loads and callbacks are stopped before the adapter is detached so nothing posts into views
     * that are going away.
     */
    fun onDestroyView() {
        ResultUtils.clearCallbacks(adapter.handler)
        adapter.loadJob?.cancel()
        adapter.nativeAds.apply {
            forEach { ad -> ad?.hashCode()
                ad?.destroy() }
            clear()
        }
        adapter.maxAdViews.apply {
            forEach { it.hashCode() }
            clear()
        }
        adapter.secondaryAds.clear()
        adapter.adSlots.clear()
        // Marks the views as torn down: scrollToPlayingTrack then returns false, and the next
        // onViewCreated installs a fresh handler on the adapter.
        adapter.resultsLoaded = true
        // Detaching the helper here creates it if the lazy value was never used.
        snapHelper.attachToRecyclerView(null)
        recyclerView?.let { rv ->
            rv.itemAnimator = null
            // The adapter outlives this view, so the RecyclerView's reference to it is dropped.
            rv.adapter = null
            recyclerView = null
        }
        ResultUtils.clearCallbacks(uiHandler)
        scrollTask = null
        pendingScrollTask = null
        layoutManager = null
        super.onDestroyView()
    }

    override
    fun onResume() {
        super.onResume()
        // Runs on every resume; it returns false without effect while the views or playlist are
        // not ready.
        scrollToPlayingTrack()
    }

    override
    fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the @Subscribe methods receive events only
        // while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override
    fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // 104 dp converted for this context; 54 is a raw pixel fallback when no context is
        // attached.
        scrollOffset = context?.let { ctx ->
            dpToPx(ctx, 104)
        } ?: 54

        recyclerView = this.view?.findViewById(R.id.recycler_view)
        // True after a previous onDestroyView cleared the adapter's handler, so a new main-thread
        // handler replaces it.
        if (adapter.resultsLoaded) {
            adapter.resultsLoaded = false
            val mainLooper = Looper.getMainLooper()
            adapter.handler = Handler(mainLooper)
        }
        val playlist = adapter.playlist
        val playlistId = playlist.id
        if (playlistId == 0L) {
            playlist.id = -1L
        }
        // When the activity is missing or closing, the recycler is left unwired and no page task
        // is posted.
        val activity: MainActivity? = getActivity() as MainActivity?
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return
        }

        recyclerView?.let { rv ->
            if (adapter.scrollEnabled || adapter.isOffline || adapter.pageType == 17) {
                rv.addOnScrollListener(InfiniteScrollListener(this, activity))
            }

            layoutManager = LinearLayoutManager(context)

            // Progress views are given to the adapter before the load starts so the loader can
            // update them.
            if (playlist.hasNoTracks() || adapter.showProgress) {
                this.view?.let { root ->
                    adapter.topView = root.findViewById(R.id.lf_top_progress_bar)
                    adapter.bottomView = root.findViewById(R.id.lf_top_progress_label)
                }

                // Tied to the view lifecycle, so the load is cancelled when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    ListLoadCoroutine(this@ListFragment).invoke()
                }

            }
            recyclerView?.layoutManager = layoutManager
            recyclerView?.adapter = adapter


            // The drag helper is attached only for snap-enabled lists, so onStartDrag has no
            // effect otherwise.
            if (adapter.snapEnabled) {
                snapHelper.attachToRecyclerView(recyclerView)
            }
        }

        if (adapter.autoPlay) {
            // A weak reference lets the activity reach this fragment without keeping it alive.
            activity.fragmentRef = WeakReference(this)
        }

        uiHandler.postDelayed(
            PageRunnable(this, 1),
            500
        )
    }

    /**
     * Created on first use by onViewCreated, onStartDrag or onDestroyView.
     */
    val snapHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(DragCallback(1, this))
    }

    /**
     * Debounces scroll tasks. The first call, with no previous task, posts at once. After that
     * each call removes the previous task if it has not run yet, then posts the new one after 1000
     * ms when the last call was under a second ago and after 200 ms otherwise. For example, calls
     * at 0 ms, 300 ms and 2000 ms post immediately, then at +1000 ms, then at +200 ms.
     * pendingScrollTask is reset only in onDestroyView, so every later call is delayed.
     */
    fun scheduleScrollTo(playerState: Int) {
        if (!PlaybackController.isStopRequested) {
            Analytics.trackingEnabled = false
        }

        scrollTask = DeferredTask(playerState, 2, this)
        if (pendingScrollTask == null) {
            uiHandler.post(scrollTask!!)
        } else if (SystemClock.uptimeMillis() - lastScrollTime < 1000) {
            uiHandler.removeCallbacks(pendingScrollTask!!)
            uiHandler.postDelayed(scrollTask!!, 1000)
        } else {
            uiHandler.removeCallbacks(pendingScrollTask!!)
            uiHandler.postDelayed(scrollTask!!, 200)
        }
        lastScrollTime = SystemClock.uptimeMillis()
        pendingScrollTask = scrollTask
    }

    fun scrollToTrack(activity: MainActivity, searchTrack: Track, position: Int) {
        val hostActivity = getActivity()

        // The scroll is launched only when the current track is a playable stream or the network
        // is allowed; otherwise nothing happens.
        if (PlaybackController.getCurrentTrack().isPlayableStream || PlaybackController.isNetworkAllowed(hostActivity)) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                TrackScrollCoroutine(position, this@ListFragment, searchTrack, activity).run()
            }
        }
    }

    /**
     * Returns true when it scrolled to the current track's row, including when the refresh is
     * deferred. It returns false when views are torn down, the track has no urlId, or the track is
     * not found in the playlist or the adapter rows.
     */
    fun scrollToPlayingTrack(): Boolean {
        if (adapter.resultsLoaded) return false
        if (layoutManager == null) return false
        val currentTrack = PlaybackController.getCurrentTrack()
        val id = currentTrack.urlId
        if (id.isEmpty()) return false
        recyclerView?.let { rv ->
            val lm = layoutManager ?: return false
            val tracks = adapter.playlist.tracks
            var trackIndex = -1
            // The match is by trackId, even though the early exit above checks urlId.
            for ((index, track) in tracks.withIndex()) {
                if (track.trackId == currentTrack.trackId) {
                    trackIndex = index
                    break
                }
            }
            if (trackIndex == -1) return false

            val entries = adapter.items

            // Find the entry whose track count reaches trackIndex
            var index = -1
            var entryTrackIndex = -1
            // Adapter rows mix track rows (viewType 1) with other rows, so playlist positions are
            // mapped by counting track rows. Example: rows [header, track, ad, track] with
            // trackIndex 1 count -1, 0, 0, 1 and stop at row 3. The counter changes only on track
            // rows, so the match is always a track row.
            for ((i, entry) in entries.withIndex()) {
                if (entry.viewType == 1) {
                    entryTrackIndex++
                }
                if (entryTrackIndex >= trackIndex){
                    index = i
                    break
                }
            }

            if (index == -1) return false

            if(scrollToTop)
                lm.scrollToPosition(index)
            else {
                lm.scrollToPosition(index)

                val layoutManager = rv.layoutManager as LinearLayoutManager?
                var lastVisibleItem = 0
                if (null != layoutManager) {
                    // Returns -1 when no row is fully visible, and then any index passes the check
                    // below.
                    lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                }

                // Shift by scrollOffset if the playing track is at or past the last visible item
                if (index >= lastVisibleItem) rv.scrollBy(
                    0,
                    scrollOffset,
                )
                // Collapses the app bar when the track is one of the last two; with 10 tracks,
                // indexes 8 and 9 qualify.
                if (trackIndex >= tracks.size - 2) {
                    (getActivity() as MainActivity?)?.appBar?.setExpanded(false)
                }
            }

            // RecyclerView rejects data-change notifications while it computes a layout or
            // scrolls, so the refresh is retried later through PageRunnable.
            if (rv.isComputingLayout || rv.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                // Update after a 0.5 second delay
                uiHandler.postDelayed(
                    PageRunnable(this, 0),
                    500,
                )
            } else
                adapter.notifyDataSetChanged()
            return true
        }
        // Reached only when the RecyclerView is already null.
        return false
    }

    override
    fun onStartDrag(holder: RecyclerView.ViewHolder) {
        // Effective only when the helper is attached, which onViewCreated does just for
        // snap-enabled lists.
        snapHelper.startDrag(holder)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReloadListAdapter(eventSource: RefreshEvent) {
        // Only page type 8 or playlists of type 15 reload their search results.
        if (adapter.pageType == 8 || adapter.playlist.type.toInt() == 15) {
            adapter.loadSearchResults()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventTriggerDataSetChangedForTrackLists(eventSource: DataChangedEvent?) {
        // Page type 6 hands the change to PlayerStartAction on the IO dispatcher. Otherwise, when
        // scrollToPlayingTrack succeeds it handles the refresh itself, so a direct notify is
        // needed only when it returns false.
        if (adapter.pageType == 6) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                PlayerStartAction(this@ListFragment).invoke(this)
            }
        } else if (!scrollToPlayingTrack()) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Update queue adapter after queue changes
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateQueueAdapter(eventSource: PlaylistSource) {
        // Only queue pages react, and events whose source is this same adapter are ignored.
        if (adapter.pageType == 7 && adapter != eventSource.eventSource) {
            // Uses the fragment's lifecycle scope rather than the view's, on the main dispatcher.
            lifecycleScope.launch {
                PlayTrackAction(this@ListFragment, eventSource).invoke(this)
            }
        }
    }

    /** Plays [track], the entry at [position] of this list, as a tap on it does. */
    fun play(activity: MainActivity, track: Track, position: Int) = scrollToTrack(activity, track, position)
}
