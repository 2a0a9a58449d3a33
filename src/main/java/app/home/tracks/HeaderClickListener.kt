/*
 * Routes taps on the home header: actions 0 and 1 both open the top-hits search, and any other
 * value opens chat with empty arguments, but only when a main activity exists.
 */
package app.home.tracks

import app.search.SearchLauncher
import android.view.View
import com.at.BaseApplication

class HeaderClickListener(private val adapter: HomeHeaderAdapter, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // 0 and 1: header and "more" buttons, anything else: chat
        when (action) {
            0 -> {
                SearchLauncher.openTopHits()
            }
            1 -> {
                SearchLauncher.openTopHits()
            }
            else -> BaseApplication.mainActivity?.openChat("", "")
        }
    }
}
