package app.actions2

import app.track.Track
import com.at.MainActivity

/**
 * Loads [track]'s details text and offers it in the share chooser; see [LoadTrackTextTask].
 */
suspend fun loadTrackText(activity: MainActivity, track: Track) {
    LoadTrackTextTask(activity, track).run()
}
