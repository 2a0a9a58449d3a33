/*
 * Pushes the pending track to the player before and after expanding the bottom sheet. For local
 * audio files only, it then flags fullscreen and forces landscape orientation.
 */
package app.share

import android.content.pm.ActivityInfo
import app.track.Track
import com.at.MainActivity

class EnterLandscapeJob(private val activity: MainActivity, private val track: Track) {

    fun run() {

        MainActivity.pushPendingTrackToPlayer(activity)
        activity.expandBottomSheet()
        MainActivity.pushPendingTrackToPlayer(activity)

        if (track.isLocalAudioFile) {
            activity.isFullscreenRequested = true
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }

    }

}
