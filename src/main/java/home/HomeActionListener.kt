/*
 * Click listener whose action value picks the tap's effect: 0 opens search, 1 asks the main
 * activity to identify a track, and any other value shows lyrics.
 */
package home

import android.view.View
import com.at.BaseApplication
import app.search.SearchLauncher
import app.util.AppHelpers

class HomeActionListener (val owner: PopularHeaderAdapter, val action: Int): View.OnClickListener {
    override fun onClick (v: View) {
        when (action) {
            0 -> { SearchLauncher.launch() }
            1 -> { BaseApplication.mainActivity?.identifyTrack() }
            else -> {
                BaseApplication.mainActivity?.let { mainActivity -> AppHelpers.showLyrics(mainActivity) }
            }
        }
    }
}
