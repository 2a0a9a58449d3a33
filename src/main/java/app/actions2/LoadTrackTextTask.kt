/*
 * Loads the track's details text and, only when it is non-empty, collapses the bottom sheet and
 * opens a share chooser for that text on the main thread.
 */
package app.actions2

import app.media3.ShareChooserTask
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadTrackTextTask(private val activity2: MainActivity, private val track: Track) {
    suspend fun run() {
        var text = track.loadDetails()
        if (text.length > 0) {
            activity2.collapseBottomSheet()
            var v = track.loadDetails()
            withContext(Dispatchers.Main) { ShareChooserTask(activity2, v).share() }
        }
    }

}
