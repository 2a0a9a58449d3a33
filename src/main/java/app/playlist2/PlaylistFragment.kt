package app.playlist2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.x_2
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.b2_2
import androidx.recyclerview.widget.h0_2
import app.actions2.Analytics
import app.alerts.EmptyItemAction
import app.alerts.ItemClickSupport
import app.alerts.RecyclerViewItemAction
import app.media.playlist.RefreshEvent
import app.search.ViewHolderListener
import atradio.app.R
import com.at.BaseApplication
import org.greenrobot.eventbus.ThreadMode

class PlaylistFragment : x_2(), ViewHolderListener {
    var recyclerView: RecyclerView? = null
    val playlistAdapter = PlaylistAdapter(BaseApplication.mainActivity, this, ArrayList())
    /**
     * Built with kind 0, so only LastSharedUriHolder rows can be dragged.
     */
    val itemTouchHelper by Analytics.N0 { h0_2(DragCallback(0, this)) }

    override fun E(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.list_fragment, container, false)
    }

    /**
     * Detaches click support, animator and adapter before dropping the list reference, so the list
     * keeps none of them.
     */
    override fun G() {
        unregisterClickSupport(recyclerView)
        recyclerView?.setItemAnimator(null)
        recyclerView?.setAdapter(null)
        recyclerView = null
        F = true
    }

    /**
     * Does nothing when no click support is tagged. Clearing the tag makes the next view setup
     * create a fresh ItemClickSupport.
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

    override fun M() {
        F = true
        zh.e_2.b().i(this)
    }

    override fun N() {
        F = true
        zh.e_2.b().l(this)
    }

    override fun O(view: View, savedInstanceState: Bundle?) {
        recyclerView = H?.findViewById(R.id.recycler_view)

        // reuse the click support already attached to the list, if any
        val clickSupport = (recyclerView?.getTag(R.id.item_click_support) ?: ItemClickSupport(recyclerView)) as ItemClickSupport
        clickSupport.action = RecyclerViewItemAction { _: View, _: Int -> {} }

        H?.let {
            if (!m) {
                recyclerView = it.findViewById(R.id.recycler_view)

                l()

                val layoutManager = LinearLayoutManager(LinearLayoutManager.VERTICAL)
                recyclerView?.setLayoutManager(layoutManager)

                recyclerView?.setAdapter(playlistAdapter)
                // Attached only after the adapter is set.
                itemTouchHelper.h(recyclerView)
            }
        }

        // Runs on every view setup, whether or not the branch above ran.
        reloadPlaylists()
    }

    /**
     * Skipped without a live main activity. The work runs in the activity's lifecycleScope, not
     * the fragment's.
     */
    fun reloadPlaylists() {
        BaseApplication.mainActivity?.let { activity ->
            if (!activity.isDestroyed && !activity.isFinishing) {
                Analytics.K0(activity.lifecycleScope) {
                    val loader = PlaylistLoader2(this@PlaylistFragment, activity)
                    loader.load()
                }
            }
        }
    }

    /**
     * Runs on the main thread, and every RefreshEvent triggers a full reload.
     */
    @zh.k_2(threadMode = ThreadMode.MAIN)
    fun onEventReloadListAdapter(event: RefreshEvent) {
        reloadPlaylists()
    }

    override fun onStartDrag(viewHolder: b2_2?) {
        // The holder may be null and is passed on unchanged.
        itemTouchHelper.s(viewHolder)
    }
}
