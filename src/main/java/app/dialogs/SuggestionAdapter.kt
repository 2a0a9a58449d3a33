package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import atradio.app.R
import app.playlist.Playlist

/**
 * The context and items fields here are separate from the superclass's list and start out null.
 * They must be set before getView runs, or the !! calls throw.
 */
class SuggestionAdapter(context: Context, resource: Int, textViewResourceId: Int, items: List<Any?>) : ArrayAdapter<Any?>(context, resource, textViewResourceId, items) {

    @JvmField
    var context: Context? = null

    /** The rows: the list the adapter is made with (the superclass's), which the filter clears and refills. */
    private var items: List<Any?>? = items

    @JvmField
    var allItems: List<Playlist?> = ArrayList()

    @JvmField
    var filteredItems: ArrayList<Playlist?> = ArrayList()

    @JvmField
    var suggestionFilter: PlaylistNameFilter? = null

    /**
     * This returns suggestionFilter as it stands, so it is null until that field is assigned.
     */
    override fun getFilter(): Filter? {
        return suggestionFilter
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val resultView = view ?: (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.autocomplete_item, parent, false)
        // Every entry in items must be a Playlist, otherwise this cast throws.
        val item = items!![position] as Playlist

        resultView.findViewById<TextView>(R.id.lbl_name)?.text = item.title

        return resultView
    }

    /** The context the rows are inflated with ([context]). */
    var sourceContext: Context?
        get() = context
        set(value) {
            context = value
        }

    /** The suggestions list the dialog starts empty; the rows are read from [items]. */
    var suggestions: List<Any?>? = null

    /** The filter the search box runs ([suggestionFilter]). */
    var itemFilter: PlaylistNameFilter?
        get() = suggestionFilter
        set(value) {
            suggestionFilter = value
        }
}
