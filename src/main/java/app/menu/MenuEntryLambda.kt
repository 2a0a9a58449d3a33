/*
 * Turns a single kind number, 0 to 29, into the image URL, the title text or the click action of a
 * menu row. invoke sends each kind either to label, which returns a String, or to perform, which
 * runs an action and yields Unit. MenuAdapter takes the named companion instances and places them
 * into MenuEntry rows, using a few consecutive kinds per row. Calling label or perform directly
 * skips this routing: label falls back to the "hs" genre URL and perform falls back to openThemes.
 */
package app.menu

import app.common.AppUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import app.util.AppHelpers
import app.tabs.TabConfigHolder
import app.search.SearchLauncher
import app.media3.AppConfig

// Shared by the menu rows: some kinds supply a row's image or title, the others run a click action.
class MenuEntryLambda(val kind: Int) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            // Image kinds return URLs from AppConfig and title kinds return localized strings;
            // both are later cast to CharSequence by MenuAdapter.
            0, 3, 6, 9, 10, 13, 14, 17, 18, 21, 22, 25, 26 -> return label()
            // Action kinds always return Unit after the side effect.
            1, 2, 4, 5, 7, 8, 11, 12, 15, 16, 19, 20, 23, 24, 27, 28 -> {
                perform()
                return Unit
            }
            else -> return label()
        }
    }

    fun label(): String {
        return when (kind) {
            // Without a main activity, the title is empty.
            0 -> BaseApplication.mainActivity?.getString(R.string.top_rated) ?: ""
            // Top hits and trending use playlist URLs keyed by AppConfig, while the genres use
            // getGenreItemUrl with a two-letter code.
            3 -> AppConfig.getPlaylistItemsUrl(AppConfig.topHitsKey())
            6 -> AppConfig.getPlaylistItemsUrl(AppConfig.trendingKey())
            9 -> AppConfig.getGenreItemUrl("rg")
            10 -> BaseApplication.mainActivity?.getString(R.string.genre_reggaeton) ?: ""
            13 -> AppConfig.getGenreItemUrl("hh")
            14 -> BaseApplication.mainActivity?.getString(R.string.genre_hip_hop) ?: ""
            17 -> AppConfig.getGenreItemUrl("tr")
            18 -> BaseApplication.mainActivity?.getString(R.string.genre_trance) ?: ""
            21 -> AppConfig.getGenreItemUrl("la")
            22 -> BaseApplication.mainActivity?.getString(R.string.genre_latin) ?: ""
            25 -> AppConfig.getGenreItemUrl("ft")
            26 -> BaseApplication.mainActivity?.getString(R.string.genre_workout) ?: ""
            else -> AppConfig.getGenreItemUrl("hs")
        }
    }

    fun perform() {
        when (kind) {
            1 -> AppUtils.openPlayer()
            // Lyrics open only while a main activity exists.
            2 -> {
                BaseApplication.mainActivity?.let { mainActivity ->
                    AppHelpers.showLyrics(mainActivity)
                }
            }
            4 -> SearchLauncher.openTopHits()
            // Kinds 5 and 24 open the same sleep timer, and kinds 12 and 28 open the same themes
            // screen.
            5 -> BaseApplication.mainActivity?.openSleepTimer()
            7 -> SearchLauncher.openTrending()
            8 -> BaseApplication.mainActivity?.identifyTrack()
            11 -> SearchLauncher.openGenre(R.string.genre_reggaeton)
            12 -> BaseApplication.mainActivity?.openThemes()
            15 -> SearchLauncher.openGenre(R.string.genre_hip_hop)
            // The activity is only checked for presence; selectTab does not receive it.
            16 -> BaseApplication.mainActivity?.let {
                TabConfigHolder.selectTab(R.string.radio)
            }
            19 -> SearchLauncher.openGenre(R.string.genre_trance)
            // The promotion screen is opened with the current main activity passed in.
            20 -> BaseApplication.mainActivity?.let { MainActivity.openPromotion(it) }
            23 -> SearchLauncher.openGenre(R.string.genre_latin)
            24 -> BaseApplication.mainActivity?.openSleepTimer()
            27 -> SearchLauncher.openGenre(R.string.genre_workout)
            else -> BaseApplication.mainActivity?.openThemes()
        }
    }

    /**
     * Thirty shared instances, one for each kind from 0 to 29. The name states the role the kind
     * plays in MenuAdapter.
     */
    companion object {
        @JvmField val TOP_RATED_TITLE = MenuEntryLambda(0)
        @JvmField val OPEN_PLAYER = MenuEntryLambda(1)
        @JvmField val OPEN_LYRICS = MenuEntryLambda(2)
        @JvmField val TOP_HITS_IMAGE = MenuEntryLambda(3)
        @JvmField val OPEN_TOP_HITS = MenuEntryLambda(4)
        @JvmField val TOP_HITS_SLEEP_TIMER = MenuEntryLambda(5)
        @JvmField val TRENDING_IMAGE = MenuEntryLambda(6)
        @JvmField val OPEN_TRENDING = MenuEntryLambda(7)
        @JvmField val IDENTIFY_TRACK = MenuEntryLambda(8)
        @JvmField val REGGAETON_IMAGE = MenuEntryLambda(9)
        @JvmField val REGGAETON_TITLE = MenuEntryLambda(10)
        @JvmField val OPEN_REGGAETON = MenuEntryLambda(11)
        @JvmField val REGGAETON_THEMES = MenuEntryLambda(12)
        @JvmField val HIP_HOP_IMAGE = MenuEntryLambda(13)
        @JvmField val HIP_HOP_TITLE = MenuEntryLambda(14)
        @JvmField val OPEN_HIP_HOP = MenuEntryLambda(15)
        @JvmField val OPEN_RADIO = MenuEntryLambda(16)
        @JvmField val TRANCE_IMAGE = MenuEntryLambda(17)
        @JvmField val TRANCE_TITLE = MenuEntryLambda(18)
        @JvmField val OPEN_TRANCE = MenuEntryLambda(19)
        @JvmField val PROMOTE_MUSIC = MenuEntryLambda(20)
        @JvmField val LATIN_IMAGE = MenuEntryLambda(21)
        @JvmField val LATIN_TITLE = MenuEntryLambda(22)
        @JvmField val OPEN_LATIN = MenuEntryLambda(23)
        @JvmField val LATIN_SLEEP_TIMER = MenuEntryLambda(24)
        @JvmField val WORKOUT_IMAGE = MenuEntryLambda(25)
        @JvmField val WORKOUT_TITLE = MenuEntryLambda(26)
        @JvmField val OPEN_WORKOUT = MenuEntryLambda(27)
        @JvmField val WORKOUT_THEMES = MenuEntryLambda(28)
        @JvmField val HOUSE_IMAGE = MenuEntryLambda(29)
    }
}
