/*
 * Provides remote suggestions for the YouTube search. Typed text is URL-encoded, appended to
 * ResourceKeys.yScheme, prefetched through the network helper and parsed as a list of JSON
 * strings. With no text, search history from the database comes first, followed by hot terms not
 * already in the history. Submitting non-empty text starts a search.
 */
package app.search2

import atradio.app.R
import com.at.BaseApplication
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.actions2.CrashReporter
import app.feed2.PlaylistParser2
import app.media3.ResourceKeys
import app.themes.ServiceLocator
import app.database.SearchHistoryListQuery
import app.playlist.Playlist
import app.search.SearchLauncher
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.net.URLEncoder
import java.util.Locale

class YoutubeSearchSuggestions : SearchSuggestionSource {
    override fun isLocal() = false

    override val hint: String
        get() = BaseApplication.mainActivity?.getString(R.string.search_hint_c_search_for_youtube_and_tracks) ?: ""

    override suspend fun loadSuggestions(q: String): List<KeywordItem> {
        // URLEncoder turns spaces into plus signs, so "lo fi" becomes "lo+fi".
        val query = ResourceKeys.yScheme + URLEncoder.encode(q, "UTF-8")
        val prefetched = ServiceLocator.networkHelper().prefetch(query)
        return mutableListOf<KeywordItem>().apply {
            try {
                PlaylistParser2.parseJsonStrings(prefetched).forEach {
                    if (it.isNotEmpty()) add(KeywordItem(it, SuggestionType.SUGGESTION))
                }
            } catch (e: JSONException) {
                // Items added before the parse failure are kept, so a partial list can be
                // returned.
                CrashReporter.report(e, false)
            }
        }
    }

    override fun onSubmit(text: String, selectedPlaylist: Playlist?) {
        if (text.isNotEmpty()) {
            SearchLauncher.performSearch(text)
        }
    }

    override suspend fun loadDefaultSuggestions(): List<KeywordItem> {
        val items = mutableListOf<KeywordItem>()

        val lastSearches: List<String> = BaseApplication.mainActivity?.let { activity ->
            val destination = ArrayList<String>()
            val action = SearchHistoryListQuery(destination)
            withContext(DbExecutors.executor) {
                DatabaseReadWithValue(activity, destination) { action(it) }
            }
        } ?: emptyList()
        // History keeps the order in which the query returned it.
        lastSearches.forEach { items += KeywordItem(it, SuggestionType.HISTORY) }

        val filtered = items.toList()

        val normalizedSuggestions = mutableListOf<String>()
        val locale = Locale.getDefault()
        HotSearchTerms.terms.forEach { filler ->
            val q = filler.lowercase(locale)
            // The comparison ignores case under the default locale, so a history entry "Jazz"
            // hides the hot term "jazz". Repeats inside HotSearchTerms are not removed.
            if (filtered.none { it.keyword.lowercase(locale) == q }) normalizedSuggestions.add(filler)
        }
        normalizedSuggestions.forEach {
            items += KeywordItem(it, SuggestionType.HOT)
        }

        // History entries come first and hot terms after them.
        return items
    }
}
