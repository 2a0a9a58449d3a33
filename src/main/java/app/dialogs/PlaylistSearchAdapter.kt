/*
 * Lists titles for AddToPlaylistDialog, filtered through PlaylistSearchFilter. It does no setup of
 * its own: whoever creates it must assign every lateinit field before the list is drawn or
 * filtered, or the first access throws.
 */
package app.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import atradio.app.R

@Suppress("KotlinConstantConditions")
class PlaylistSearchAdapter(act: Context, resource: Int, textViewResourceId: Int, items: List<TitleData>) : ArrayAdapter<TitleData?>(act, resource, textViewResourceId, items) {
    lateinit var adapterContext: Context
    lateinit var allItems: ArrayList<TitleData>
    /**
     * getView reads this list, so it must be the very list given to the constructor. The filter
     * edits that list through clear and add, and a different list would leave the row count and
     * the rows shown out of step.
     */
    lateinit var items: ArrayList<TitleData>
    var matchAnywhere: Boolean = false
    lateinit var filteredItems: ArrayList<TitleData>
    lateinit var searchFilter: PlaylistSearchFilter

    override fun getFilter(): Filter {
        return searchFilter
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        val item = items[position]
        if (view == null) {
            val inflater = adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.autocomplete_item, parent, false)
        }
        val textViewName = view!!.findViewById<TextView>(R.id.lbl_name)
        if (textViewName != null) {
            textViewName.text = item.title
            // Both branches use white text, so only the bold weight marks rows whose data is "p".
            if (item.data.isNotEmpty() && item.data == "p") {
                textViewName.setTypeface(null, Typeface.BOLD)
                textViewName.setTextColor(Color.WHITE)
            } else {
                textViewName.setTypeface(null, Typeface.NORMAL)
                textViewName.setTextColor(Color.WHITE)
            }
        }
        return view
    }
}
