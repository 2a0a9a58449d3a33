package player.ui

import app.actions2.PlaybackController
import com.at.BaseApplication
import com.at.components.options.Options

/**
 * Player screen updates posted on the main thread when a list starts playing: kind 2 turns shuffle
 * off (the list plays in its own order) and updates the button; any other kind opens the playing
 * list. Nothing happens without a live main activity.
 */
class PlayerUiAction(private val kind: Int) : Runnable {
    override fun run() {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        when (kind) {
            2 -> {
                Options.shuffle = false
                activity.updateShuffleButton()
            }
            else -> activity.openPlaylist(PlaybackController.playlist)
        }
    }
}
