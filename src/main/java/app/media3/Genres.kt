package app.media3

import android.content.Context
import app.artwork.HomeFragment
import app.media3.AppConfig.getVideoUrl
import app.track.Track
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options

object Genres {

    val genreTop = GenreEntry(
        nameCode = R.string.top_hits,
        name = "tp",
        img = "WcIcVapfqXw".getVideoUrl(),
        musicStyleName = "top"
    )
    val playlists = arrayOf(
        //latest
        Track(
            R.string.new_music_of_today.toLong(), "_", HomeFragment.defaultVideoIds.random().getVideoUrl(),
            R.string.new_music_of_today.toLong(), "yt_new_music_of_today", 268401628
        ),
        //top hits
        Track(
            R.string.top_hits.toLong(), null, HomeFragment.defaultVideoIds.random().getVideoUrl(),
            R.string.top_hits.toLong(), "yt_top",268401630
        ),
        //radio
        Track(
            R.string.radio.toLong(), "_", HomeFragment.logoImageUrls.random(),
            R.string.radio.toLong(), "radio", 268401628
        ),
        //trending
        Track(
            R.string.trending.toLong(), "_", HomeFragment.featuredTrackIds.random().getVideoUrl(),
            R.string.trending.toLong(), "yt_trending_music", 268401628
        ),
        //tiktok top
        Track(
            R.string.top_hits.toLong(), "_", HomeFragment.featuredVideoIds.random().getVideoUrl(),
            R.string.top_hits.toLong(), "tiktok_top", 268401628
        ),
        //releases
        Track(
            R.string.application_title_uppercase.toLong(), "PL4q9CFxzaQAXFJHKhaSHa39HmufhbD6T-",
            arrayOf("kYOeB1aJlEM",
                "9SJb-5Tyd1E",
                "zGLeOboVEn4",
                "9SJb-5Tyd1E").random().getVideoUrl(),
            R.string.application_title_uppercase.toLong(), "atplayer_releases", 268401628),
        //spotify top
        Track(
            R.string.top_hits.toLong(), "_", "MPbUaIZAaeA".getVideoUrl(),
            R.string.top_hits.toLong(), "spotify_top", 268401628
        )
    )
    val genreNews = GenreEntry(R.string.genre_news, "nr", "-IKuesuhkx0".getVideoUrl(), "news")

    val lookupTable by lazy { ItemFactory.moodItemList }

    fun getGenres(context: Context): Array<GenreEntry> {
        var enabled = emptyArray<GenreEntry>()

        Options.genres.split(",").forEach { code ->
            val gid = AppConfig.genreMap[code] ?: -1

            if (gid != -1) {
                val newGenre = when (code) {
                    "nr" -> genreNews
                    else -> AppConfig.createGenreItem(context, code, gid, isDanceMusic = false, shouldTint = true)
                }
                enabled = enabled + newGenre
            }
        }

        val currentHolidaySeason = HolidayUtils.currentSeasonNameRes()
        val all = AppConfig.buildGenreItems(BaseApplication.mainActivity, isSearch = true)

        if (!Options.genres.contains(genreNews.name + ",")) {
            enabled = enabled + genreNews
        }
        if (!Options.genres.contains(genreTop.name + ",")) {
            enabled = enabled + genreTop
        }

        // the current holiday genre goes first, all others are appended
        all.forEach { genre ->
            if (!Options.genres.contains(genre.name + ",")) {
                when (genre.nameCode) {
                    currentHolidaySeason -> enabled = arrayOf(genre) + enabled
                    else -> enabled = enabled + genre
                }
            }
        }

        // fill up to a multiple of three
        if (enabled.size % 3 != 0) {
            var filler = GenreEntry(
                R.string.genre_lounge,
                "lg",
                "cq2Ef6rvL6g".getVideoUrl(),
                "lounge"
            )
            enabled = enabled + filler

            if (enabled.size % 3 != 0) {
                filler = GenreEntry(
                    R.string.genre_lofi,
                    "lf",
                    "GbacJwcJvhM".getVideoUrl(),
                    "lo-fi"
                )
                enabled = enabled + filler
            }
        }

        return enabled
    }

    val movieItemList by lazy { ItemFactory.movieItemList }
    val decadeItemList by lazy { ItemFactory.decadeItemList }
}
