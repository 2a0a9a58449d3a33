/*
 * Supplies the house row and the last row of MenuAdapter with shared instances that either return
 * a display string or run a navigation action, chosen by kind. invoke routes to label or perform,
 * so one type can stand in for both title suppliers and click actions.
 */
package app.menu

import app.common.AppUtils
import atradio.app.R
import com.at.BaseApplication
import app.util.AppHelpers
import app.search.SearchLauncher

// Kinds 0 and 3 supply a title, the others run a click action.
class GenreMenuLambda(val kind: Int) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            // Title kinds return a String and action kinds return Unit, so callers that read a
            // title must cast the result, as MenuAdapter does with CharSequence.
            0, 3 -> return label()
            else -> {
                perform()
                return Unit
            }
        }
    }

    fun label(): String {
        return when (kind) {
            // Kind 3 takes the else branch and shows the top_rated text; with no main activity,
            // both kinds yield an empty string.
            0 -> BaseApplication.mainActivity?.getString(R.string.genre_house) ?: ""
            else -> BaseApplication.mainActivity?.getString(R.string.top_rated) ?: ""
        }
    }

    fun perform() {
        when (kind) {
            1 -> SearchLauncher.openGenre(R.string.genre_house)
            2 -> BaseApplication.mainActivity?.openSleepTimer()
            4 -> AppUtils.openPlayer()
            else -> BaseApplication.mainActivity?.let { mainActivity ->
                AppHelpers.showLyrics(mainActivity)
            }
        }
    }

    /**
     * Six shared instances, one per kind 0 to 5, wired into MenuAdapter's items array.
     */
    companion object {
        @JvmField val HOUSE_TITLE = GenreMenuLambda(0)
        @JvmField val OPEN_HOUSE = GenreMenuLambda(1)
        @JvmField val HOUSE_SLEEP_TIMER = GenreMenuLambda(2)
        @JvmField val LAST_ROW_TITLE = GenreMenuLambda(3)
        @JvmField val LAST_ROW_OPEN_PLAYER = GenreMenuLambda(4)
        @JvmField val LAST_ROW_OPEN_LYRICS = GenreMenuLambda(5)
    }
}
