/*
 * Waits half a second, then shows a searching message and ads in the panel's bottom view if no
 * tracks have arrived yet.
 */
package app.search

import android.graphics.Color
import android.widget.TextView
import atradio.app.R
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SearchingIndicator(private val panel: TrackListAdapter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(500)
        if (panel.playlist.tracks.isEmpty()) {
            (panel.bottomView as TextView?)?.setText(R.string.searching)
            (panel.bottomView as TextView?)?.setTextColor(if (Options.light) Color.BLACK else Color.WHITE)
            panel.setAdsVisible(true)
        }
    }
}
