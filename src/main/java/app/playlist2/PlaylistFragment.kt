/*
 * Shows the user's playlists in a RecyclerView, reorderable by dragging, through one
 * PlaylistAdapter kept for the fragment's whole life. When the view is created, it attaches a
 * layout manager, the adapter and a kind 0 DragCallback, then starts a load: PlaylistLoader2 reads
 * the database and PlaylistListUpdater refills the adapter. Between onStart and onStop the
 * fragment is on the EventBus, so each RefreshEvent runs the same load again. onDestroyView undoes
 * the view setup, so the adapter and helper are not tied to a view that is gone.
 */
package app.playlist2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import app.alerts.EmptyItemAction
import app.alerts.ItemClickSupport
import app.alerts.RecyclerViewItemAction
import app.media.playlist.RefreshEvent
import app.search.ViewHolderListener
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlaylistFragment : Fragment(), ViewHolderListener {
    var recyclerView: RecyclerView? = null
    /**
     * Created with an empty list and kept across view recreations; PlaylistListUpdater replaces
     * its contents after each load.
     */
    val playlistAdapter = PlaylistAdapter(BaseApplication.mainActivity, this, ArrayList())
    /**
     * Built with kind 0, so only PlaylistHolder rows can be dragged.
     */
    val itemTouchHelper by lazy { ItemTouchHelper(DragCallback(0, this)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.list_fragment, container, false)
    }

    /**
     * The helper and adapter outlive the view, so they are detached before the reference is
     * cleared. Otherwise they would stay bound to the destroyed RecyclerView.
     */
    override fun onDestroyView() {
        unregisterClickSupport(recyclerView)
        itemTouchHelper.attachToRecyclerView(null)
        recyclerView?.setItemAnimator(null)
        recyclerView?.setAdapter(null)
        recyclerView = null
        super.onDestroyView()
    }

    /**
     * Does nothing if no ItemClickSupport is tagged on the view. Otherwise it clears both
     * listeners, resets the actions, and removes the attach listener and the tag.
     */
    private fun unregisterClickSupport(view: RecyclerView?) {
        val tag = view?.getTag(R.id.item_click_support)
        if (tag != null) {
            val clickSupport = tag as ItemClickSupport
            clickSupport.clickListener = null
            clickSupport.longClickListener = null
            clickSupport.action = EmptyItemAction
            clickSupport.longClickAction = null
            view?.removeOnChildAttachStateChangeListener(clickSupport.attachListener)
            view?.setTag(R.id.item_click_support, null)
        }
    }

    /**
     * Registering here and unregistering in onStop keeps one registration per start, so refresh
     * events arrive only while the fragment is started.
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
        recyclerView = view.findViewById(R.id.recycler_view)

        // reuse the click support already attached to the list, if any
        val clickSupport = (recyclerView?.getTag(R.id.item_click_support) ?: ItemClickSupport(recyclerView)) as ItemClickSupport
        clickSupport.action = RecyclerViewItemAction { _: View, _: Int -> {} }

        // Setup is skipped while the fragment is being removed.
        this.view?.let {
            if (!isRemoving) {
                recyclerView = it.findViewById(R.id.recycler_view)

                context

                val layoutManager = LinearLayoutManager(it.context)
                recyclerView?.setLayoutManager(layoutManager)

                recyclerView?.setAdapter(playlistAdapter)
                itemTouchHelper.attachToRecyclerView(recyclerView)
            }
        }

        // Runs even when the setup above was skipped.
        reloadPlaylists()
    }

    /**
     * Runs in the activity's lifecycleScope rather than the fragment's. Nothing loads when
     * mainActivity is null, finishing or destroyed.
     */
    fun reloadPlaylists() {
        BaseApplication.mainActivity?.let { activity ->
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.lifecycleScope.launch {
                    val loader = PlaylistLoader2(this@PlaylistFragment, activity)
                    loader.load()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReloadListAdapter(event: RefreshEvent) {
        reloadPlaylists()
    }

    /**
     * Starts a drag for the given holder. This only takes effect if DragCallback gives the holder
     * nonzero flags, which for kind 0 means a PlaylistHolder.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }
}
