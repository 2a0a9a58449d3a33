/*
 * Builds the ordered list of genre stations. getStations first adds one entry for each usable code
 * in the comma-separated Options.genres. It then walks the fixed genreStations catalog, skipping
 * some entries and moving any entry that matches the current holiday to the front. Next it pads
 * the list with featuredStations by a count taken from the catalog size, and it always ends with
 * defaultStations. Options and the holiday are read on each call, while the catalog arrays are
 * built once when the object is first used.
 */
package app.actions

import android.text.format.DateUtils
import atradio.app.R
import app.media3.AppConfig
import app.media3.GenreEntry
import app.media3.HolidayUtils
import com.at.components.options.Options

object PlaylistCatalog {

    /**
     * Fixed catalog that getStations walks in this order. Entries are built from a bare code, from
     * a string resource plus a millisecond duration and a category, or from image and feed URLs.
     * The AppConfig values are read and cast to String only once, on first access to
     * PlaylistCatalog, so later changes are not seen here and a non-String value makes that first
     * access throw.
     */
    val genreStations = arrayOf(
        GenreEntry(
            R.string.new_music,
            DateUtils.HOUR_IN_MILLIS * 11L,
            "main_playlist"
        ),
        GenreEntry(
            R.string.top_hits,
            DateUtils.HOUR_IN_MILLIS * 2L,
            "top_by_country"
        ),
        GenreEntry(
            R.string.trending,
            DateUtils.HOUR_IN_MILLIS * 8L,
            "trending_by_country"
        ),
        GenreEntry("rg"),
        GenreEntry("hh"),
        GenreEntry("pp"),
        GenreEntry("kp"),
        GenreEntry("la"),
        GenreEntry("ct"),
        GenreEntry("dn"),
        GenreEntry("en"),
        GenreEntry(
            AppConfig.bestMusicImageUrl.value as String,
            AppConfig.bestMusicFeedUrl.value as String,
            R.string.best_music,
            DateUtils.HOUR_IN_MILLIS * 11L
        ),
        GenreEntry(
            R.string.song_of_the_day,
            "https://is5-ssl.mzstatic.com/image/thumb/Podcasts113/v4/05/52/23/05522392-2b0e-227d-d8f6-a17f969b6370/mza_2282485350288370656.jpg/300x300bb.jpg",
            "https://www.omnycontent.com/d/playlist/bad5d079-8dcb-4630-8770-aa090049131d/32b2ac38-5a48-4300-9fa6-aa40002038b5/4ac1c451-4315-4096-ab9b-aa40002038c4/podcast.rss"
        ),
        GenreEntry(
            R.string.song_of_the_day,
            "https://is1-ssl.mzstatic.com/image/thumb/Podcasts123/v4/7c/9b/cd/7c9bcd4f-416b-2c1c-bcaa-241ddf0c01a7/mza_6662665975721396425.jpeg/300x300bb.jpg",
            "https://feeds.publicradio.org/public_feeds/song-of-the-day/itunes/rss"
        ),
        GenreEntry(
            R.string.song_of_the_day,
            "https://is2-ssl.mzstatic.com/image/thumb/Podcasts123/v4/9d/66/a6/9d66a6aa-70a7-925b-2a0f-7cdc7c66f8ff/mza_661525317696761910.png/300x300bb.jpg",
            "https://kutkutx.studio/category/song-of-the-day/feed"
        ),
        GenreEntry(
            "https://images.podcasts.example/uploads/image_track/cover.jpg",
            "https://podcasts.example/channel/podcast/",
            R.string.application_title,
            DateUtils.HOUR_IN_MILLIS),
        GenreEntry(
            R.string.genre_edm_electronic_dance_music,
            "https://media.redcircle.com/images/2020/6/15/23/db4e992b-7745-4cb0-b749-2f7aaf259c5f_c4fb8061-91fa-4ec2-bdf7-6c9bfbe08be2_9ad9e6b7-c2d9-4c2b-a36e-1f5c84e8902d_2afa66c3-f7bb-4db6-ad1e-7d7f9236e92a_ncs-songs.jpg",
            "https://feeds.redcircle.com/fc30c929-c00d-4bcb-912b-4b3d1eaeae29"
        ),
        GenreEntry("ca"),
        GenreEntry("gs"),
        GenreEntry("cw"),
        GenreEntry("ao"),
        GenreEntry("78"),
        GenreEntry("90"),
        GenreEntry("ed"),
        GenreEntry("rk"),
        GenreEntry("re"),
        GenreEntry("ur"),
        GenreEntry("ds"),
        GenreEntry("el"),
        GenreEntry("cl"),
        GenreEntry("bw"),
        GenreEntry("lf"),
        GenreEntry("bl"),
        GenreEntry("fn"),
        GenreEntry("so"),
        GenreEntry("jz"),
        GenreEntry("bn"),
        GenreEntry("fo"),
        GenreEntry("am"),
        GenreEntry("co"),
        GenreEntry("do"),
        GenreEntry("hs"),
        GenreEntry("dp"),
        GenreEntry("tr"),
        GenreEntry("ps"),
        GenreEntry("ut"),
        GenreEntry("fl"),
        GenreEntry("em"),
        GenreEntry("im"),
        GenreEntry("to"),
        GenreEntry("id"),
        GenreEntry("gl"),
        GenreEntry("pr"),
        GenreEntry("db"),
        GenreEntry("bb"),
        GenreEntry("ju"),
        GenreEntry("hc"),
        GenreEntry("sp"),
        GenreEntry("ta"),
        GenreEntry("ac"),
        GenreEntry("in"),
        GenreEntry("il"),
        GenreEntry("ep"),
        GenreEntry("an"),
        GenreEntry("rb"),
        GenreEntry("fs"),
        GenreEntry("si"),
        GenreEntry("op"),
        GenreEntry("na"),
        GenreEntry("sk"),
        GenreEntry("dh"),
        GenreEntry("es"),
        GenreEntry("rr"),
        GenreEntry("gr"),
        GenreEntry("hm"),
        GenreEntry("pu"),
        GenreEntry("ar"),
        GenreEntry("vo"),
        GenreEntry("st"),
        GenreEntry("kd"),
        GenreEntry("cb"),
        GenreEntry("ba"),
        GenreEntry("sa"),
        GenreEntry("cc"),
        GenreEntry("jp"),
        GenreEntry("as"),
        GenreEntry("cr"),
        GenreEntry("hw"),
        GenreEntry("wm"),
        GenreEntry("di"),
        GenreEntry("ft"),
        GenreEntry("fc"),
        GenreEntry("ri"),
        GenreEntry("sl"),
        GenreEntry("wd"),
        GenreEntry("dg"),
        GenreEntry("we"),
        GenreEntry("ho"),
        GenreEntry("ck"),
        GenreEntry("pa"),
        GenreEntry("rx"),
        GenreEntry("ga"),
        GenreEntry("lv"),
        GenreEntry("rm"),
        GenreEntry("dr"),
        GenreEntry("cn"),
        GenreEntry("bg"),
        GenreEntry("sm"),
        GenreEntry("lg"),
        GenreEntry("cs"),
        GenreEntry("xm"),
        GenreEntry("ea"),
        GenreEntry("tx"),
        GenreEntry("hl"),
        GenreEntry("va"),
        GenreEntry("ch"),
        GenreEntry("hd"),
        GenreEntry("me"),
        GenreEntry("ns"),
        GenreEntry("ro"),
        GenreEntry("ha"),
        GenreEntry("rc"),
        GenreEntry("gm"),
        GenreEntry("pn"),
        GenreEntry("bj"),
        GenreEntry("ab"),
        GenreEntry("lc"),
    )

    /**
     * Padding pool for getStations: only the first entry is used when one slot is needed, both
     * when two are.
     */
    val featuredStations = arrayOf(
        GenreEntry(
            "https://is4-ssl.mzstatic.com/image/thumb/Podcasts123/v4/88/ba/05/88ba052d-8361-d635-9868-743921b908dc/mza_51257023204342782.png/300x300bb.jpg",
            "https://gdjb.podbean.com/feed.xml",
            R.string.genre_electronic,
            DateUtils.HOUR_IN_MILLIS * 11L
        ),
        GenreEntry(
            R.string.song_of_the_day,
            "https://is1-ssl.mzstatic.com/image/thumb/Podcasts/v4/6e/6c/a4/6e6ca4c5-192a-a545-4f90-2f104c93504e/mza_1446880203226712372.jpg/300x300bb.jpg",
            "https://gdjb.podbean.com/feed.xml"
        ),
    )

    /**
     * Always appended last by getStations, after any padding; its URLs come from AppConfig for the
     * code cm.
     */
    val defaultStations = arrayOf(
        GenreEntry(
            R.string.genre_compilations,
            AppConfig.getGenreItemUrl("cm"),
            AppConfig.getGenreFolderUrl("cm")
        )
    )

    fun getStations(): Array<GenreEntry> {

        // Code dropped in both loops, whether the user chose it or the catalog holds it.
        val genrelessID = "nr"
        // Each addition below builds a new array, and the order of additions is the order of the
        // returned list.
        var entries = arrayOf<GenreEntry>()

        // User-chosen codes come first, in their stored order; an empty Options.genres splits into
        // one empty code, which is added only if genreMap maps it to a valid index.
        for (myGenre in Options.genres.split(",")) {
            val index = AppConfig.genreMap[myGenre]
            // A code is kept only when genreMap knows it and its index is not -1; a code repeated
            // in Options.genres is added each time.
            if (index != null && index != -1 && myGenre != genrelessID) {
                entries = entries + GenreEntry(myGenre)
            }
        }

        // Looked up once per call; each catalog entry whose genreId equals it goes ahead of
        // everything, including the user's codes.
        val holiDay = HolidayUtils.currentSeasonNameRes()

        for (newGenre in genreStations) {
            // A dl_genre entry is skipped when its nameCode followed by a comma appears anywhere
            // in Options.genres.
            // A code the genre map lacks (genreId -1) has no name to show, so it is skipped too.
            val isClone = newGenre.category == "dl_genre" && Options.genres
                .contains(newGenre.nameCode + ",")
            if (isClone || newGenre.nameCode == genrelessID || newGenre.genreId == -1) {
                continue
            } else if (newGenre.genreId == holiDay) {
                // Because matches are prepended, if several entries match, the last one met in the
                // catalog ends up first.
                entries = arrayOf(newGenre) + entries
            } else {
                entries = entries + newGenre
            }
        }

        // Padding depends on the catalog size, not on how many entries were kept. E.g. size 119
        // gives 120 % 3 = 0 and no padding; size 120 gives 1, so 3 - 1 = 2 and both featured
        // entries are added; size 121 gives 2, so one is added.
        val modulo = (genreStations.size + 1) % 3
        if (modulo > 0) {
            entries = if (3 - modulo == 1) {
                entries + featuredStations[0]
            } else {
                entries + featuredStations
            }
        }

        // The default entry closes the list, after the user's codes, the catalog and any padding.
        return entries + defaultStations
    }
}
