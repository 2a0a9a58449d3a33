package app.actions2

import app.search.ListFragment
import app.track.Track
import com.at.MainActivity

/**
 * Posted once [track]'s download has finished: the list on screen is bound again, so its rows
 * show the track's new download state. Nothing runs once the activity is going away.
 */
class RetrySearchTask(private val activity: MainActivity, private val track: Track) : Runnable {
    override fun run() {
        if (activity.isDestroyed || activity.isFinishing) return
        val list = activity.currentFragment() as? ListFragment ?: return
        list.adapter.notifyDataSetChanged()
    }
}
