/*
 * Page fragment that hosts a ListFragment of the library's tracks under a shuffle bar and a sort
 * label. onViewCreated creates the list, queues its insertion on the main handler and wires four
 * controls to ShuffleSortClickListener with actions 0 to 3. Sorting returns through applySort,
 * which stores and persists the order, reloads the list and refreshes the label. While started,
 * the fragment reloads the list on each ReloadOfflineAdaptersEvent; onDestroyView drops pending
 * handler work and the list reference.
 */
package app.ui.tracks

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import atradio.app.R

import app.search.ListFragment

import app.media.playlist.ReloadOfflineAdaptersEvent

import app.tracks.TrackListFragment
import app.dialogs.SortResult
import app.settings.OptionsPersister

import app.util.ResultUtils

import com.at.components.options.Options

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TracksPageFragment(val hideTitle: Boolean) : TrackListFragment() {
    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is null outside the view's lifetime
     * and every use goes through ?.
     */
    var contentHolder: ListFragment? = null
    /**
     * Main-looper handler that defers adding the list fragment; its callbacks are cleared when the
     * view is destroyed.
     */
    private val mainHandler2 = Handler(Looper.getMainLooper())

    /** The system re-creates the fragment with this: the page the offline tab shows, as createLocalPageFragment picks it. */
    constructor() : this(Options.localPageIndex == 0)

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tracks_page, container, false)
    }

    override fun onDestroyView() {
        // Removing queued callbacks keeps the posted transaction from running once the view is
        // gone.
        ResultUtils.clearCallbacks(mainHandler2)

        contentHolder = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so reload events that arrive while the
        // fragment is stopped are missed.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated so the value is already in place when the parent's setup
        // runs.
        selectedIndex = if (hideTitle) 0 else 1
        super.onViewCreated(view, savedInstanceState)

        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        contentHolder = ListFragment()
        // The list shows the library's songs, or its videos on the videos page.
        contentHolder?.adapter?.localTracks = hideTitle

        // The transaction begins now but is committed in a posted runnable after the current pass.
        // commitAllowingStateLoss lets the commit go through even if state has been saved by then.
        mainHandler2.post {
            contentHolder?.let {
                ft.add(R.id.tsf_list_holder, it, "fragment2")
                ft.commitAllowingStateLoss()
            }
        }

        // The icon and the text both shuffle (0, 1); the sort label and the sort button both open
        // the sort dialog (2, 3).
        view.findViewById<View>(R.id.lcs_shuffle_all_icon).setOnClickListener(ShuffleSortClickListener(this, 0))
        view.findViewById<View>(R.id.lcs_shuffle_all_text).setOnClickListener(ShuffleSortClickListener(this, 1))
        view.findViewById<View>(R.id.lcs_sort_desc).setOnClickListener(ShuffleSortClickListener(this, 2))
        updateSortLabel()
        view.findViewById<View>(R.id.lcs_sort).setOnClickListener(ShuffleSortClickListener(this, 3))
    }

    /** Keeps the order picked in the sort dialog, reads the list in it and names it on the label. */
    fun applySort(result: SortResult) {
        Options.localTracksOrder = result.sortOption
        // The order is persisted only while the fragment is attached to a context; the in-memory
        // option is set either way.
        context?.let { OptionsPersister.saveProperties(it) }
        contentHolder?.adapter?.loadSearchResults()
        updateSortLabel()
    }

    /**
     * Does nothing and yields null when there is no view. Codes 1 and 3 share the A-to-Z label and
     * codes 2 and 4 the Z-to-A label; unlisted codes show the generic sort text.
     */
    fun updateSortLabel() = view?.run {
        (findViewById<View>(R.id.lcs_sort_desc) as TextView).text = getString(
            // Codes of Options.localTracksOrder
            when (Options.localTracksOrder) {
                1 -> R.string.a_to_z_c_sort_order
                2 -> R.string.z_to_a_c_sort_order
                3 -> R.string.a_to_z_c_sort_order
                4 -> R.string.z_to_a_c_sort_order
                7 -> R.string.newest_c_items_sort
                8 -> R.string.oldest_c_items_sort
                else -> R.string.sort_c_files
            }
        )
    }


    /**
     * Delivered on the main thread; yields null when there is no list to reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReloadOfflineAdapters(e: ReloadOfflineAdaptersEvent): Unit? =
        contentHolder?.adapter?.loadSearchResults()

}
