/*
 * Suggests genres built by AppConfig.buildGenreItems and opens a genre search for the one the user
 * submits. Submitting tries an exact, case-insensitive keyword match first and then a prefix
 * match, and each opens a search with the part of the genre's image after the first slash and the
 * keyword.
 */
package app.search2

import app.media3.MediaTextUtils
import app.media3.AppConfig
import app.playlist.Playlist
import app.search.SearchLauncher
import atradio.app.R
import com.at.BaseApplication

class StationSuggestionSource : SearchSuggestionSource {
    override val hint: String
        get() = (BaseApplication.mainActivity?.getString(R.string.search_hint_genres_c_search_for_genres_by_names) ?: "").toString()

    override fun isLocal() = true

    override fun onSubmit(text: String, p: Playlist?) {
        if (text.length > 0) {
            // The list searched here is built with other arguments than the one in
            // loadDefaultSuggestions, so the genres on submit can differ from the ones shown as
            // suggestions.
            val genres = AppConfig.buildGenreItems(BaseApplication.mainActivity, false, false, false, 30)

            genres
                .firstOrNull { it.keyword.equals(text, ignoreCase = true) }
                ?.let {
                    SearchLauncher.openGenreSearch(
                        MediaTextUtils.afterFirstSlash(it.image),
                        it.keyword.orEmpty()
                    )
                    // Returning here stops the prefix search from starting a second genre search.
                    return
                }

            // The first genre in list order whose keyword starts with the text is used, so "ro"
            // would pick "Rock" if it comes before "Romantic".
            genres
                .firstOrNull { it.keyword.orEmpty().startsWith(text, ignoreCase = true) }
                ?.let {
                    SearchLauncher.openGenreSearch(
                        MediaTextUtils.afterFirstSlash(it.image),
                        it.keyword.orEmpty()
                    )
                }
        }
    }

    override suspend fun loadDefaultSuggestions(): List<KeywordItem> {
        // The suggestions keep the keyword and image of each genre item, with no source playlist.
        return AppConfig.buildGenreItems(BaseApplication.mainActivity, false, true, false, 22)
            .map {
                KeywordItem(it.keyword, type = SuggestionType.SUGGESTION, thumbnail = it.image)
            }
    }
}
