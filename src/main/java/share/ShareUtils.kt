package share

import app.audio.util.AppUtil
import app.track.Track

/**
 * Sharing from the track menus.
 */
object ShareUtils {

    /** Opens the share chooser for [track]; true only when it was started. */
    fun shareTrack(track: Track): Boolean = AppUtil.shareTrack(track)
}
