/*
 * Finds or creates the playlist for a search keyword, then shows it as search results on the main
 * dispatcher.
 */
package app.search

import kotlinx.coroutines.withContext
import atradio.app.R
import app.coroutines.MainDispatcherHolder
import app.database.PlaylistRepository
import com.at.MainActivity

suspend fun searchCoroutine(activity: MainActivity, query: String) {
    // An empty query falls back to the generic search-results title.
    val title = if (query.length == 0) activity.getString(R.string.search_results) else query
    val results = PlaylistRepository.findOrCreateByKeyword(activity, query, 120)
    withContext(MainDispatcherHolder.getMain()) { showResultsCoroutine(activity, title, results, 120, false) }
}
