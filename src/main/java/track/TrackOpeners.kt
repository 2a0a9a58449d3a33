package track

import app.track.OpenTrackSourceTask
import app.track.ResolveAndOpenTrack
import app.track.Track
import com.at.MainActivity

/**
 * Opens where [track] comes from: its artist, channel or podcast page.
 */
suspend fun openTrackSource(activity: MainActivity, track: Track) {
    OpenTrackSourceTask(activity, track).run()
}

/**
 * Resolves [track]'s permalink and opens it in the browser dialog.
 */
suspend fun resolveAndOpenTrack(activity: MainActivity, track: Track) {
    ResolveAndOpenTrack(activity, track).run()
}
