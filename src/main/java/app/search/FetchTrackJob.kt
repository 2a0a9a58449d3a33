/*
 * Finds or creates the playlist for the keyword and search type on the caller's dispatcher, then
 * shows it as search results on the main dispatcher.
 */
package app.search

import kotlinx.coroutines.withContext
import com.at.MainActivity
import app.database.PlaylistRepository
import kotlinx.coroutines.Dispatchers

class FetchTrackJob(val activity : MainActivity, val query : String, val searchType : Int, val delay : Long, val append : Boolean) {
    suspend operator fun invoke() {
        val playlist = PlaylistRepository.findOrCreateByKeyword(activity, query, searchType)
        withContext(Dispatchers.Main) { SearchResultsUpdater(activity, playlist, delay, append)() }
    }
}
