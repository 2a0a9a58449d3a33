/*
 * Offers catalog stations from PlaylistCatalog as locally filtered genre suggestions and opens the
 * chosen one with AppUtils.openChannel. loadDefaultSuggestions tags each item with a Playlist
 * whose coverArt is the station's image, and onSubmit compares that image again to pick the right
 * entry among equal names. The image rule lives in two places, suggestionImage and
 * loadDefaultSuggestions, and the two must give the same value or the exact match can never
 * succeed.
 */
package app.search2

import androidx.fragment.app.Fragment
import app.actions.PlaylistCatalog
import app.media3.GenreEntry
import app.media3.YoutubeConfig
import app.media3.AppConfig
import app.common.AppUtils
import app.playlist.Playlist
import atradio.app.R
import com.at.BaseApplication

class CategorySuggestionSource(val fragment: Fragment) : SearchSuggestionSource {

    companion object {

        /**
         * genreId is used as a string resource id; with no activity the name is empty, so such an
         * entry can never match a non-empty query.
         */
        fun localizedName(it: GenreEntry): String {
            return BaseApplication.mainActivity?.getString(it.genreId) ?: ""
        }
    }

    override val hint: String
        get() = fragment.getString(R.string.search_hint_genres_c_search_for_genres_by_names)

    override fun isLocal() = true

    override fun onSubmit(text: String, p: Playlist?) {
        if (text.length > 0) {

            // An exact name match must also have the same image as p's cover art, which tells
            // apart entries with the same localized name. When p is null, the first exact name
            // match is taken.
            PlaylistCatalog.getStations()
                .firstOrNull { localizedName(it).equals(text, ignoreCase = true) && (p == null || suggestionImage(it) == p.coverArt) }
                ?.let {
                    AppUtils.openChannel(it, fragment)
                    // Returning here keeps the prefix search from opening a second channel.
                    return
                }

            // Used only when no exact match exists; the first station in catalog order whose name
            // starts with the text wins, so "ja" can open "Jazz", and p is not considered.
            PlaylistCatalog.getStations()
                .firstOrNull { localizedName(it).startsWith(text, ignoreCase = true) }
                ?.let { AppUtils.openChannel(it, fragment) }
        }
    }

    /**
     * The two by-country categories use a playlist items URL built from YoutubeConfig ids instead
     * of the entry's own image.
     */
    private fun suggestionImage(it: GenreEntry) =
        if (it.category == "top_by_country") {
            AppConfig.getPlaylistItemsUrl(YoutubeConfig.topByCountryId)
        } else if (it.category == "trending_by_country") {
            AppConfig.getPlaylistItemsUrl(YoutubeConfig.trendingByCountryId)
        } else {
            it.image
        }

    override suspend fun loadDefaultSuggestions(): List<KeywordItem> {
        return PlaylistCatalog.getStations().map {
            val img = if (it.category == "top_by_country") {
                AppConfig.getPlaylistItemsUrl(YoutubeConfig.topByCountryId)
            } else if (it.category == "trending_by_country") {
                AppConfig.getPlaylistItemsUrl(YoutubeConfig.trendingByCountryId)
            } else {
                it.image
            }

            KeywordItem(
                localizedName(it), type = SuggestionType.SUGGESTION,
                thumbnail = img,
                source = Playlist(coverArt = img)
            )
        }
    }
}
