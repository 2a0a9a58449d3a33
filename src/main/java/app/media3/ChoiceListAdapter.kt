/*
 * Adapts a list of label and id pairs for a list view. Each row shows the pair's string, getItemId
 * reports the pair's Long, and getItem returns the position itself. Both items and context are
 * lateinit, so they must be assigned before the list view first asks for a count or a row. Rows
 * are inflated once and then recycled through a SecondaryTextHolder kept in the view's tag.
 */
package app.media3

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import atradio.app.R
import com.at.components.options.Options

class ChoiceListAdapter : BaseAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return items[position].second
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView = v
        val holder: SecondaryTextHolder

        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)

            convertView = layoutInflater.inflate(R.layout.listadapterview, null)

            holder = SecondaryTextHolder()

            holder.textView = convertView!!.findViewById(R.id.CheckedTextView01)

            val textColor = context.resources.getColor(
                if (Options.light) R.color.grey_900
                else R.color.grey_400
            )
            holder.textView?.setTextColor(Color.WHITE)
            convertView.tag = holder
        } else {
            holder = convertView.tag as SecondaryTextHolder
        }

        holder.textView?.text = items[position].first
        return convertView
    }

    lateinit var items: ArrayList<Pair<String, Long>>
    lateinit var context: Context

}
