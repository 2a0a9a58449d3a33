package app.actions2

import atradio.app.R
import com.at.BaseApplication

/**
 * Brings the collapsed player of the main activity in line with playback that is going on: the
 * mini player shows the current track and the pause icon.
 */
class ActivityStateCoroutine {
    suspend fun run() {
        BaseApplication.mainActivity?.let { activity ->
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.showControls()
                activity.setPlayIcon(R.drawable.ic_pause_24)
            }
        }
    }
}
