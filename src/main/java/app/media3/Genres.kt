/*
 * Builds the genre and playlist entries for the home screens. Most of it is `getGenres`, which
 * turns the comma-separated genre codes in `Options.genres` into an ordered array. It first adds
 * the codes the user chose, then news and top hits, then every other genre from `AppConfig`, and
 * finally pads the result to a multiple of three. The fixed entries and playlist tracks are
 * created once, when the object is first used, so their randomly picked cover art stays the same
 * for the rest of the process.
 */
package app.media3

import android.content.Context
import app.artwork.HomeFragment
import app.track.Track
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options

object Genres {

    /**
     * Added by `getGenres` after the user's own codes, unless "tp" followed by a comma appears in
     * `Options.genres`.
     */
    val genreTop = GenreEntry(
        genreId = R.string.top_hits,
        nameCode = "tp",
        image = AppConfig.getVideoUrl("WcIcVapfqXw"),
        keyword = "top"
    )
    /**
     * Each track's cover is picked at random from the `HomeFragment` id lists only once, when the
     * object initialises. Several entries share the `top_hits` id and differ only in `tags`, so an
     * id alone does not pick out one entry.
     */
    val playlists = arrayOf(
        //latest
        Track(
            trackId = R.string.new_music_of_today.toLong(), urlId = "_", coverArt = AppConfig.getVideoUrl(HomeFragment.defaultVideoIds.random()),
            bookmarkPlaylistId = R.string.new_music_of_today.toLong(), tags = "yt_new_music_of_today"
        ),
        //top hits
        Track(
            trackId = R.string.top_hits.toLong(), coverArt = AppConfig.getVideoUrl(HomeFragment.defaultVideoIds.random()),
            bookmarkPlaylistId = R.string.top_hits.toLong(), tags = "yt_top"
        ),
        //radio
        Track(
            trackId = R.string.radio.toLong(), urlId = "_", coverArt = HomeFragment.logoImageUrls.random(),
            bookmarkPlaylistId = R.string.radio.toLong(), tags = "radio"
        ),
        //trending
        Track(
            trackId = R.string.trending.toLong(), urlId = "_", coverArt = AppConfig.getVideoUrl(HomeFragment.featuredTrackIds.random()),
            bookmarkPlaylistId = R.string.trending.toLong(), tags = "yt_trending_music"
        ),
        //tiktok top
        Track(
            trackId = R.string.top_hits.toLong(), urlId = "_", coverArt = AppConfig.getVideoUrl(HomeFragment.featuredVideoIds.random()),
            bookmarkPlaylistId = R.string.top_hits.toLong(), tags = "tiktok_top"
        ),
        //releases
        Track(
            trackId = R.string.application_title_uppercase.toLong(), urlId = "PL4q9CFxzaQAXFJHKhaSHa39HmufhbD6T-",
            coverArt = AppConfig.getVideoUrl(arrayOf("kYOeB1aJlEM",
                "9SJb-5Tyd1E",
                "zGLeOboVEn4",
                "9SJb-5Tyd1E").random()),
            bookmarkPlaylistId = R.string.application_title_uppercase.toLong(), tags = "atplayer_releases"),
        //spotify top
        Track(
            trackId = R.string.top_hits.toLong(), urlId = "_", coverArt = AppConfig.getVideoUrl("MPbUaIZAaeA"),
            bookmarkPlaylistId = R.string.top_hits.toLong(), tags = "spotify_top"
        )
    )
    /**
     * This one instance is used both for the "nr" code and for the automatic news entry, so news
     * never appears as two different objects.
     */
    val genreNews = GenreEntry(R.string.genre_news, "nr", AppConfig.getVideoUrl("-IKuesuhkx0"), "news")

    /**
     * The unchecked cast is not checked per element. A wrong element type in `moodItemList` only
     * fails later, where an element is read as `ImageTitlePair`.
     */
    @Suppress("UNCHECKED_CAST")
    val lookupTable: Lazy<List<ImageTitlePair>> = lazy { ItemFactory.moodItemList() as List<ImageTitlePair> }

    fun getGenres(context: Context): Array<GenreEntry> {
        var enabled = emptyArray<GenreEntry>()

        // Codes missing from `AppConfig.genreMap` map to -1 and are dropped, so unknown or blank
        // codes from splitting add nothing.
        Options.genres.split(",").forEach { code ->
            val gid = AppConfig.genreMap[code] ?: -1

            if (gid != -1) {
                val newGenre = when (code) {
                    "nr" -> genreNews
                    else -> AppConfig.createGenreItem(context, code, gid, false, true)
                }
                enabled = enabled + newGenre
            }
        }

        // Holds the same kind of value as `genreId` and is compared with it below to move the
        // current holiday genre to the front.
        val currentHolidaySeason = HolidayUtils.currentSeasonNameRes()
        val all = AppConfig.buildGenreItems(BaseApplication.mainActivity, isSearch = true)

        // A code counts as already chosen only when it is followed by a comma in `Options.genres`,
        // because this is a substring search for the code plus ",".
        if (!Options.genres.contains(genreNews.nameCode + ",")) {
            enabled = enabled + genreNews
        }
        if (!Options.genres.contains(genreTop.nameCode + ",")) {
            enabled = enabled + genreTop
        }

        // the current holiday genre goes first, all others are appended
        all.forEach { genre ->
            if (!Options.genres.contains(genre.nameCode + ",")) {
                // Prepending puts the holiday genre ahead of both the user's genres and the ones
                // already appended. Every other genre keeps the order of `buildGenreItems`.
                when (genre.genreId) {
                    currentHolidaySeason -> enabled = arrayOf(genre) + enabled
                    else -> enabled = enabled + genre
                }
            }
        }

        // fill up to a multiple of three
        if (enabled.size % 3 != 0) {
            // Adds at most two fillers, lounge first. For example, 7 entries become 8 with lounge,
            // then 9 with lo-fi. 8 entries become 9 with lounge alone.
            var filler = GenreEntry(
                R.string.genre_lounge,
                "lg",
                AppConfig.getVideoUrl("cq2Ef6rvL6g"),
                "lounge"
            )
            enabled = enabled + filler

            if (enabled.size % 3 != 0) {
                filler = GenreEntry(
                    R.string.genre_lofi,
                    "lf",
                    AppConfig.getVideoUrl("GbacJwcJvhM"),
                    "lo-fi"
                )
                enabled = enabled + filler
            }
        }

        return enabled
    }

    /**
     * `lazy` receives the factory function itself, so the list is built on first access to
     * `.value` and then reused.
     */
    val movieItemList = lazy(ItemFactory.movieItemList)
    val decadeItemList = lazy(ItemFactory.decadeItemList)
}
