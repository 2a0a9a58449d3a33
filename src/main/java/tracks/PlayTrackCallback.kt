package tracks

import app.search.ListFragment
import app.track.Track
import com.at.MainActivity

/**
 * Plays [track], the entry at [position] of [fragment]'s list, when invoked; the split-screen
 * question's "first" button runs it.
 */
class PlayTrackCallback(
    private val fragment: ListFragment,
    private val activity: MainActivity,
    private val track: Track,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        fragment.play(activity, track, position)
    }
}
