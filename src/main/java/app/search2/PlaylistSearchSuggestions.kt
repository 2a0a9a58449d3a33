/*
 * Supplies playlist suggestions for the search panel from the local database. With an empty query
 * it fills a list of playlists through FillTrackList on the database executor and turns each into
 * a suggestion that carries its title, cover art and the Playlist object. Submitting opens the
 * selected playlist without starting playback.
 */
package app.search2

import atradio.app.R
import com.at.BaseApplication
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.FillTrackList
import app.playlist.Playlist
import app.search.SearchLauncher
import kotlinx.coroutines.withContext

class PlaylistSearchSuggestions : SearchSuggestionSource {
    override fun isLocal() = true

    override val hint: String
        get() = BaseApplication.mainActivity?.getString(R.string.search_playlists_c_search_for_playlists_by_names) ?: ""

    override fun onSubmit(text: String, selectedPlaylist: Playlist?) {
        // Typed text with no selected playlist does nothing here.
        selectedPlaylist?.let { SearchLauncher.openPlaylist(it, autoPlay = false) }
    }

    override suspend fun loadDefaultSuggestions(): List<KeywordItem> {
        val lists = BaseApplication.mainActivity?.let { activity ->
            val destination = ArrayList<Playlist>()
            val action = FillTrackList(destination)
            withContext(DbExecutors.executor) {
                DatabaseReadWithValue(activity, destination, action)
            }
        } ?: emptyList()
        // Keeping the Playlist on each item lets the adapter's click hand it back to onSubmit.
        return lists.map { KeywordItem(it.displayTitle, SuggestionType.SUGGESTION, it.coverArt, it) }
    }
}
