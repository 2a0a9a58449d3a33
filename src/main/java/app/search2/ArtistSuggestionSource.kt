/*
 * Supplies artist-name search suggestions by fetching a remote suggestions list for the typed text
 * and merging it ahead of the interface's default suggestions. When the query is empty, the
 * defaults are the track titles from the player info loaded by loadPlayerInfo. Submitting
 * non-empty text opens an artist search through SearchLauncher.
 */
package app.search2

import app.actions2.CrashReporter
import app.artwork.loadPlayerInfo
import app.feed2.PlaylistParser2
import app.media3.ResourceKeys
import app.playlist.Playlist
import app.search.SearchLauncher
import app.themes.ServiceLocator
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.net.URLEncoder
import java.util.Locale

class ArtistSuggestionSource : SearchSuggestionSource {

    override val hint: String
        get() = BaseApplication.mainActivity?.getString(R.string.search_hint_artists_c_search_for_artists_by_names) ?: ""

    override fun isLocal() = false

    override suspend fun loadSuggestions(text: String): List<KeywordItem> {
        // The inherited suggestions are computed before the network request and are kept even when
        // the remote data cannot be parsed.
        val fallback = super.loadSuggestions(text)
        // The query is URL-encoded as UTF-8, so "AC DC" is sent as "AC+DC" appended to the
        // configured suggestions URL.
        val url = "${ResourceKeys.suggestionsUrl}${URLEncoder.encode(text, "UTF-8")}"
        val data = ServiceLocator.networkHelper().prefetch(url)

        val items = try {
            val strArray = PlaylistParser2.parseJsonStrings(data)
            strArray.mapNotNull {
                // Empty strings in the JSON array are dropped so they never show up as blank rows.
                if (it.length > 0) KeywordItem(it, type = SuggestionType.SUGGESTION) else null
            }.toMutableList()
        } catch (e: JSONException) {
            CrashReporter.report(e)
            mutableListOf<KeywordItem>()
        }

        // remote suggestions first, then the defaults; duplicates compared case-insensitively
        return (items + fallback).distinctBy { it.keyword.lowercase(Locale.ROOT) }
    }

    override suspend fun loadDefaultSuggestions(): List<KeywordItem> {
        var p = Playlist()
        // Without an activity, p stays a fresh Playlist() and its tracks are mapped as they are.
        BaseApplication.mainActivity?.let {
            // loadPlayerInfo runs on the IO dispatcher and its result replaces p before the tracks
            // are mapped.
            withContext(Dispatchers.IO) {
                p = loadPlayerInfo(it)
            }
        }
        return p.tracks.map {
            KeywordItem(it.title, type = SuggestionType.SUGGESTION, thumbnail = it.coverArt)
        }
    }

    override fun onSubmit(text: String, p: Playlist?) {
        if (text.length > 0) {
            SearchLauncher.openArtist(text)
        }
    }
}
