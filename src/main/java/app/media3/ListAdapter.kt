/*
 * `BaseAdapter` that shows each string of `items` as one row, reusing inflated rows through a view
 * holder stored in the view's tag.
 */
package app.media3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.media3.SecondaryTextHolder as ViewHolder
import atradio.app.R
import com.at.components.options.Options

class ListAdapter : BaseAdapter() {
    /**
     * Both `lateinit` fields must be set before the list asks for rows. Otherwise the first
     * `getCount` or `getView` throws.
     */
    lateinit var context: Context
    lateinit var items: Array<String>

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Returns the position itself, not the string, so callers index `items` themselves.
     */
    override fun getItem(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // A recycled view already holds its holder in `tag`, so inflating and lookup happen once
        // per row view.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.listadapterview,
                null
            )
            holder = ViewHolder()
            holder.textView = view.findViewById(R.id.CheckedTextView01)
            // The colour is read from `Options.light` only when a row is inflated, so recycled
            // rows keep the colour they were created with.
            holder.textView?.setTextColor(
                context.resources.getColor(if (Options.light) R.color.grey_900 else R.color.grey_400)
            )
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        holder.textView?.text = items[position]
        return view
    }
}
