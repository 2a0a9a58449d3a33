package app.alerts

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.actions2.ActionLongClickListener
import atradio.app.R

/**
 * Item clicks for a RecyclerView. It stores itself in the list's R.id.item_click_support tag, so
 * callers reuse the one already attached, and gives every attached row the click and long-click
 * listeners that report the row's adapter position to [action] and [longClickListener].
 */
class ItemClickSupport(val recyclerView: RecyclerView?) {

    /** Called with the list, the clicked row's adapter position and the row's view. */
    var action: (RecyclerView?, Int, View) -> Unit = EmptyItemAction

    /** The same callback as [action]. */
    var listener: (RecyclerView?, Int, View) -> Unit
        get() = action
        set(value) { action = value }

    /** The same callback as [action]. */
    var onItemClickListener: (RecyclerView?, Int, View) -> Unit
        get() = action
        set(value) { action = value }

    /** Called on a long press of a row; its result says whether the press was consumed. */
    var longClickListener: ((RecyclerView, Int, View) -> Boolean)? = null

    /** Set on each attached row; it reports the row to [action]. */
    var clickListener: View.OnClickListener? = com.applovin.impl.a.a.c_2(this, 3)

    /** Set on each attached row; it reports the row to [longClickListener]. */
    var longClickAction: View.OnLongClickListener? = ActionLongClickListener(this, 1)

    /** Gives each row, as it is attached, the two row listeners. */
    val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            if (clickListener != null) view.setOnClickListener(clickListener)
            if (longClickAction != null) view.setOnLongClickListener(longClickAction)
        }

        override fun onChildViewDetachedFromWindow(view: View) {
        }
    }

    init {
        recyclerView?.setTag(R.id.item_click_support, this)
        recyclerView?.addOnChildAttachStateChangeListener(attachListener)
    }
}
