/*
 * Matches TitleData titles against typed text for AutocompleteItemAdapter. performFiltering runs
 * off the main thread and builds a new list; publishResults runs on the main thread and copies
 * that list into filteredItems and into the adapter.
 */
package app.dialogs

import android.widget.Filter
import java.util.Locale

class AutocompleteItemFilter(private val adapter: AutocompleteItemAdapter) : Filter() {
    override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
        // Each pass collects its matches from allItems into its own list.
        val matches = ArrayList<TitleData>()
        for (item in adapter.allItems) {
            // Both sides are lowercased in the default locale. With matchAnywhere false, "ro"
            // keeps "Rock" but not "Hard rock"; with it true, both are kept. An empty constraint
            // keeps every item.
            if (if (adapter.matchAnywhere) item.title.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()), false) else item.title.lowercase(Locale.getDefault()).startsWith(constraint.toString().lowercase(Locale.getDefault()), false)) {
                matches.add(item)
            }
        }
        val filterResults = Filter.FilterResults()
        filterResults.values = matches
        filterResults.count = matches.size
        return filterResults
    }

    override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
        val filtered = results.values as ArrayList<TitleData>
        adapter.filteredItems.clear()
        adapter.filteredItems.addAll(filtered)
        // Each pass delivers its own list; a copy is iterated here.
        val result = ArrayList(filtered)
        adapter.clear()
        for (c in result) {
            adapter.add(c)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The title is what a picked suggestion leaves in the text field.
     */
    override fun convertResultToString(resultValue: Any): CharSequence {
        return (resultValue as TitleData).title
    }
}
