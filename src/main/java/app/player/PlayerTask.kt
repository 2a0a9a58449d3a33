/*
 * Runs one player command on the thread it is posted to: 0 stops, 1 and 2 set playWhenReady, and
 * any other value, such as the 3 posted by PlayerEventListener, refreshes the saved position and
 * the progress display.
 */
package app.player

import app.actions2.PlaybackController
import app.actions2.ProgressUpdater
import app.media3.TimeUtils
import app.core.AppContext
import com.at.BaseApplication
import com.at.components.options.Options

class PlayerTask(val owner: AudioPlayer, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> owner.player?.stop()
            1 -> owner.player?.playWhenReady = true
            2 -> owner.player?.playWhenReady = false
            else -> {
                // onPlayerError replays from Options.positionMs; a missing player gives position
                // and duration 0.
                Options.positionMs = owner.player?.currentPosition ?: 0L
                val position = Options.positionMs
                val duration = owner.player?.duration ?: 0L
                if (AppContext.current != null) {
                    PlaybackController.lastErrorTime = duration
                }
                BaseApplication.mainActivity?.let {
                    it.runOnUiThread(ProgressUpdater(duration, it, position, TimeUtils.formatDuration(position), TimeUtils.formatDuration(duration)))
                }
            }
        }
    }
}
