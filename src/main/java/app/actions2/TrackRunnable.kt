/*
 * Runs a deferred track action: kind 0 searches the normalized artist and title, and other kinds
 * load urlId in the player view at the saved position.
 */
package app.actions2

import com.at.components.options.Options
import com.at.player.PlayerService
import app.search.SearchLauncher
import app.track.Track

class TrackRunnable(val t: Track, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> SearchLauncher.performSearch(t.normalizedArtistTitle)
            else -> PlayerService.playerView?.loadVideo(Options.positionMs, t.urlId)
        }
    }
}
