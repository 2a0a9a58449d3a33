/*
 * Runs on a handler for a YouTubeJsBridge: mode 0 toasts an unavailable track, toggles playback
 * and loads an empty video, while any other mode keeps player2's playback state and refreshes the
 * main play button.
 */
package app.player

import app.alerts.DialogHelper
import app.core.AppContext
import atradio.app.R
import com.at.BaseApplication
import com.at.player.PlayerService

class ErrorRunnable(val service: YouTubeJsBridge, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                DialogHelper.postToastRes(AppContext.current, R.string.unavailable_track, 1)
                PlayerService.instance?.togglePlayback()
                service.ytPlayer.loadVideo(0L, "")
            }
            else -> {
                service.ytPlayer.keepPlaybackStatePlayer2 = true
                BaseApplication.mainActivity?.updatePlayButton()
            }
        }
    }
}
