/*
 * Filters PlaylistSearchAdapter rows by title for the search box. performFiltering runs off the
 * main thread and always collects matches from allItems, never from the shown list, so earlier
 * narrowing does not limit a new query. publishResults then replaces filteredItems and the
 * adapter's rows.
 */
package app.dialogs

import android.widget.Filter
import java.util.Locale

@Suppress("KotlinConstantConditions")
class PlaylistSearchFilter(private val adapter: PlaylistSearchAdapter) : Filter() {

    override fun convertResultToString(resultValue: Any): CharSequence {
        return (resultValue as TitleData).title
    }

    override fun performFiltering(constraint: CharSequence): FilterResults {
        val matches = ArrayList<TitleData>()
        adapter.allItems.forEach {
            // With matchAnywhere false, only prefixes count, lowercased in the default locale:
            // "ch" keeps "Chill" but not "Rich". Empty text keeps all rows.
            if (if (adapter.matchAnywhere) it.title.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()), false) else it.title.lowercase(Locale.getDefault()).startsWith(constraint.toString().lowercase(Locale.getDefault()), false)) {
                matches.add(it)
            }
        }

        return FilterResults().apply {
            values = matches
            count = matches.size
        }
    }

    override fun publishResults(constraint: CharSequence, results: FilterResults) {
        val filtered = results.values as ArrayList<TitleData>
        // Copied so the adapter does not share the list built by the filtering pass;
        // filteredItems is refilled here on the main thread.
        val result = ArrayList(filtered)
        adapter.filteredItems.clear()
        adapter.filteredItems.addAll(result)

        // ArrayAdapter.clear notifies the list by default, so a pass with no matches still empties
        // the view.
        adapter.clear()

        for (c: TitleData in result) {
            adapter.add(c)

            adapter.notifyDataSetChanged()
        }
    }
}
