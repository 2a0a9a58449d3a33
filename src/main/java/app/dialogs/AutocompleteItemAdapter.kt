/*
 * Shows TitleData rows as single labels and hands the widget its own AutocompleteItemFilter. Each
 * filter pass reads allItems and rewrites the adapter's contents through clear and add, which edit
 * the items list that getView reads.
 */
package app.dialogs

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import atradio.app.R
import com.at.components.options.Options

class AutocompleteItemAdapter(private val context: Context, resource: Int, val items: ArrayList<TitleData>, val matchAnywhere: Boolean) : ArrayAdapter<TitleData>(context, android.R.layout.simple_list_item_1, resource, items) {
    /**
     * A copy of the starting rows, so a later, shorter query can bring back rows that an earlier
     * query removed.
     */
    var allItems: ArrayList<TitleData> = ArrayList(items)
    var filteredItems: ArrayList<TitleData> = ArrayList()
    private val filter = AutocompleteItemFilter(this)

    override fun getFilter(): Filter {
        return filter
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        val item = items[position]

        if (view == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.autocomplete_item, parent, false)
        }

        val textViewName = view!!.findViewById<TextView>(R.id.lbl_name)

        if (textViewName != null) {
            textViewName.text = item.title
            // Rows whose data is "p" are bold with a fixed colour. Every other row is normal
            // weight, with a colour chosen by Options.light.
            if (item.data.isNotEmpty() && item.data == "p") {
                textViewName.setTypeface(null, Typeface.BOLD)
                textViewName.setTextColor(0xffff5722.toInt())
            } else {
                textViewName.setTypeface(null, Typeface.NORMAL)
                textViewName.setTextColor(if (Options.light) 0xff000000.toInt() else -0x1)
            }
        }

        return view
    }
}
