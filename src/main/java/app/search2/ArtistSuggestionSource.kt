package app.search2

import app.actions2.CrashReporter
import app.artwork.PlayerInfoLoader
import app.feed2.PlaylistParser2
import app.media3.ResourceKeys
import app.playlist.Playlist
import app.search.SearchLauncher
import app.themes.ServiceLocator
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.withContext
import org.json.JSONException
import wg.r0_2
import java.util.Locale

class ArtistSuggestionSource : SearchSuggestionSource {

    override val hint: String
        get() = BaseApplication.mainActivity?.getString(R.string.search_hint_artists_c_search_for_artists_by_names) ?: ""

    override fun isLocal() = false

    /**
     * Remote suggestions are tried first. If the reply can't be parsed as JSON, the error is
     * logged and only the defaults from super.suggest are returned.
     */
    override suspend fun suggest(text: String): List<KeywordItem> {
        val fallback = super.suggest(text)
        val url = "${ResourceKeys.suggestionsUrl}${text}"
        val data = ServiceLocator.networkHelper().prefetchAsync(url)

        val items = try {
            val strArray = PlaylistParser2.parseJsonStrings(data)
            strArray.mapNotNull {
                // Blank entries in the remote array are dropped instead of being shown as empty
                // rows.
                if (it.length > 0) KeywordItem(it, type = SuggestionType.SUGGESTION) else null
            }.toMutableList()
        } catch (e: JSONException) {
            CrashReporter.report(e)
            mutableListOf<KeywordItem>()
        }

        // remote suggestions first, then the defaults; duplicates compared case-insensitively
        return (items + fallback).distinctBy { it.keyword.lowercase(Locale.ROOT) }
    }

    override suspend fun loadDefaults(): List<KeywordItem> {
        val p = Playlist()
        BaseApplication.mainActivity?.let {
            withContext(r0_2.c) {
                PlayerInfoLoader().loadInfo(it)
            }
        }
        return p.tracks.map {
            KeywordItem(it.title, type = SuggestionType.SUGGESTION, imagePath = it.coverArt)
        }
    }

    override fun submit(text: String, p: Playlist?) {
        // Empty input is ignored, so no artist search is opened.
        if (text.length > 0) {
            SearchLauncher.openArtistSearch(text, 880)
        }
    }
}
