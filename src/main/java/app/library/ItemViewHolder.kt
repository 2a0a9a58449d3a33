/*
 * Holds the views of one library grid cell and, on a click, opens a browse fragment filtered by
 * the clicked item's name. The click reads the name from the adapter, sets up the new fragment's
 * playlist and page type, then shows it on the page for the selected tab.
 */
package app.library

import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import app.search.SearchLauncher
import java.util.Locale

class ItemViewHolder(
    private val adapter: OfflinePageAdapter,
    view: View
) : RecyclerView.ViewHolder(view), View.OnClickListener {
    val titleView: TextView = view.findViewById(R.id.of_title)
    val artworkView: ImageView = view.findViewById(R.id.of_artwork)
    val moreView: ImageView = view.findViewById(R.id.of_more)
    val baseView: View = view.findViewById(R.id.af_base)

    init {
        view.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Clicks on a holder with no adapter position (-1) are ignored, since the name lookup
        // needs a valid index.
        if (adapterPosition != -1) {
            val current = adapterPosition
            // Tab ids for artist, album and genre browsing
            val tabId = when (adapter.spanCount) {
                4 -> 12
                3 -> 13
                else -> 14
            }
            val name = adapter.getLowerCaseName(current)
            val activity = BaseApplication.mainActivity
            // The activity is shared through BaseApplication and may be gone or closing, so
            // nothing is touched unless it is alive.
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                activity.setActionBarTitle(name)
                activity.configureToolbarNavigation(true)
                val browser = activity.createBrowseFragment()
                val browserAdapter = browser.adapter
                val playlist = browserAdapter.playlist
                playlist.keyword = name.lowercase(Locale.getDefault())
                // 11 × 3,600,000 ms gives 39,600,000 ms.
                playlist.retentionMs = 11 * DateUtils.HOUR_IN_MILLIS
                browserAdapter.pageType = tabId
                MainActivity.getPageForSelectedTab()?.showFragment(browser, true)
                SearchLauncher.searchPending = false
            }
        }
    }
}
