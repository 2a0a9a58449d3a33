package app.core

import app.track.Track

/** Which started tracks are reported to analytics as product impressions. */
object PlayTracker {
    /** Tracks with a video id: the impression's product id is the track's cleaned video id. */
    @JvmStatic
    fun isTrackable(track: Track): Boolean = track.isYoutube()
}
