package app.recognition.capture

import app.actions2.Analytics
import app.search.SearchLauncher
import com.at.recognition.ShazamActivity
import jalvito.match.MatchedMediaItem

/**
 * Shows the recognized track: searches the app for its artist and title (the SDK's `sh_artist`
 * and `sh_title` parameters), so the results list opens on the main screen.
 */
class MatchedTrackRunnable(
    private val track: MatchedMediaItem,
    private val activity: ShazamActivity,
    private val fromMainButton: Boolean
) : Runnable {
    override fun run() {
        val title = track.parameters["sh_title"] as? String ?: return
        val artist = track.parameters["sh_artist"] as? String
        val query = if (artist.isNullOrBlank()) title else "$artist - $title"
        Analytics.logEvent("shazam_match", activity.firstPassParams(fromMainButton))
        SearchLauncher.searchKeyword(query, true, true)
    }
}
