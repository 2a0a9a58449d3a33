package share

import app.track.Track

/**
 * Sharing from the track menus.
 */
object ShareUtils {

    /** Opens the share chooser for [track]; true only when it was started. */
    fun shareTrack(track: Track): Boolean = app.audio.util.shareTrack(track)
}
