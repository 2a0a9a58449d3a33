/*
 * Feeds a choice dialog one text row per entry of items; each row's id is its position.
 */
package app.media3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * Plain text rows for a choice dialog; [context] and [items] are set before the dialog shows.
 */
class SpinnerAdapter : BaseAdapter() {

    var context: Context? = null

    var items: Array<String?> = arrayOf()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any? = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row, or else inflates a platform text row with context, falling back
        // to the parent's context while context is null; a null entry shows as an empty row.
        val view = convertView ?: LayoutInflater.from(context ?: parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        (view as TextView).text = items[position]
        return view
    }
}
