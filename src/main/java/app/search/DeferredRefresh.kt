/*
 * Scrolls the fragment to a track, then schedules an activity task one second later.
 */
package app.search

import app.actions2.MainActivityTask
import app.track.Track
import com.at.MainActivity

class DeferredRefresh(private val fragment: ListFragment, private val activity: MainActivity, private val item: Track?, private val index: Int) :
    () -> Unit {
    override fun invoke() {
        // A null item throws here, so no task is posted.
        fragment.scrollToTrack(
            activity, item!!, index
        )
        // Post a delayed task to the activity
        fragment.uiHandler.postDelayed(MainActivityTask(activity, 16), 1000)
    }
}
