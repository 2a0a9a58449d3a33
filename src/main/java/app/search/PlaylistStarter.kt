package app.search

import app.actions2.PlaybackController
import com.at.MainActivity

/**
 * Run on the main thread once a tapped list has been handed to the player: the player opens on
 * that list, and the list is bound again so its rows show which track now plays. Nothing runs
 * once the activity is going away.
 */
class PlaylistStarter(private val activity: MainActivity, private val fragment: ListFragment) {
    fun run() {
        if (activity.isDestroyed || activity.isFinishing) return
        activity.openPlaylist(PlaybackController.playlist)
        fragment.adapter.notifyDataSetChanged()
    }
}
