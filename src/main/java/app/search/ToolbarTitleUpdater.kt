package app.search

import app.playlist.Playlist
import com.at.BaseApplication

/**
 * Updates toolbar title for current search playlist.
 */
class ToolbarTitleUpdater(
    private val playlist: Playlist
) {
    /** Applies latest playlist title to toolbar. */
    fun run() {
        val hostActivity = BaseApplication.mainActivity
        // With no main activity, or no toolbar, the title update is silently skipped.
        if (hostActivity != null) {
            val title = playlist.title
            hostActivity.toolbar?.title = title
        }
    }
}
