/*
 * Narrows a SuggestionAdapter's Playlist rows to those whose title starts with the typed text,
 * ignoring case in the default locale. Matching reads adapter.allItems off the main thread;
 * publishResults then refills both filteredItems and the adapter with the matches.
 */
package app.dialogs

import android.widget.Filter
import app.playlist.Playlist
import java.util.Locale

class PlaylistNameFilter(private val adapter: SuggestionAdapter) : Filter() {

    override fun convertResultToString(resultValue: Any): CharSequence {
        return (resultValue as Playlist).title
    }

    override fun performFiltering(constraint: CharSequence): FilterResults {
        val filteredItems = ArrayList<Playlist>()
        for (item in adapter.allItems) {
            // Every entry in allItems must be non-null, because a null one makes the pass throw.
            if (item!!.title.lowercase(Locale.getDefault()).startsWith(constraint.toString().lowercase(Locale.getDefault()), false)) {
                filteredItems.add(item)
            }
        }

        return FilterResults().apply {
            values = filteredItems
            count = filteredItems.size
        }
    }

    override fun publishResults(constraint: CharSequence, results: FilterResults) {
        val filtered = results.values as ArrayList<Playlist>
        adapter.clear()
        adapter.filteredItems.clear()
        for (c: Playlist in filtered) {
            adapter.filteredItems.add(c)
            adapter.add(c)
            adapter.notifyDataSetChanged()
        }
    }


}
