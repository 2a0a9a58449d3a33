package app.search2

import app.playlist.Playlist
import java.util.Locale

/**
 * What the search panel searches: it gives the panel its hint and suggestions and runs the
 * search for the submitted text.
 */
interface SearchSuggestionSource {
    val hint: String

    /**
     * True when the suggestions come from the app itself (shown as image cells); false for
     * remote text suggestions.
     */
    fun isLocal(): Boolean

    /**
     * Runs the search for text; selectedPlaylist is the playlist of the picked row, if any.
     */
    fun onSubmit(text: String, selectedPlaylist: Playlist?)

    /** Suggestions shown while the search field is empty. */
    suspend fun loadDefaultSuggestions(): List<KeywordItem>

    /**
     * Suggestions for the typed text: by default the default suggestions whose keyword contains
     * the text, ignoring case.
     */
    suspend fun loadSuggestions(text: String): List<KeywordItem> {
        val query = text.lowercase(Locale.getDefault())
        return loadDefaultSuggestions().filter { it.keyword.lowercase(Locale.getDefault()).contains(query) }
    }
}
