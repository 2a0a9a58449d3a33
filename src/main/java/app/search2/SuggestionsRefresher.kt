package app.search2

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Re-fills adapter items from the active source for the given query.
 */
internal class SuggestionsRefresher(
    private val query: String,
    private val adapter: RecyclerView.Adapter<*>
) {
    suspend fun run() {
        // An empty query loads the default suggestions. No source yields an empty list.
        val items = if (query.isEmpty()) {
            SearchController.listener?.loadDefaultSuggestions() ?: emptyList()
        } else {
            SearchController.listener?.loadSuggestions(query) ?: emptyList()
        }
        // This throws ClassCastException unless the adapter is a SearchAdapter.
        val popupAdapter = adapter as SearchAdapter
        // Loading runs on the caller's dispatcher. Only the adapter update switches to Main.
        withContext(Dispatchers.Main) {
            SetItemsCoroutine(popupAdapter, items).execute()
        }
    }
}
