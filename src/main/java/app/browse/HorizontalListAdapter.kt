/*
 * Shows a horizontal row of text entries, one for each element of items. Every bound entry gets a
 * PathClickListener that receives the adapter, the list and the entry's position. Views are
 * inflated from a simple item layout and wrapped in TextViewHolder, and onBindViewHolder relies on
 * that type when it casts.
 */
package app.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class HorizontalListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: ArrayList<CharSequence> = ArrayList()
    var onItemClick: (String) -> Unit = NoOpStringConsumer
    /** Told the path a tapped entry stands for, up to and including that entry. */
    var callback: ((Any?) -> Unit)? = null

    override fun getItemCount(): Int =
        this.items.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a TextViewHolder.
        val holder: TextViewHolder = viewHolder as TextViewHolder
        val list: ArrayList<CharSequence> = this.items
        val text: CharSequence = list.get(position)
        val textView: TextView = holder.text
        textView.setText(text)
        if (list.size > position) {
            // The listener is set again on each bind, so a recycled view never keeps the position
            // of the entry it showed before.
            textView.setOnClickListener(PathClickListener(this, list, position) as View.OnClickListener)
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the inflated view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TextViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.horizontal_list_view_simple_item,
                parent,
                false
            )
        )
}
