package app.track

/** Finds the index of the first track in [tracks] with a URL id whose details equal those of [track], or -1. */
class FindPlayableTrackIndex(private val track: Track, private val tracks: List<Track>) {
    suspend fun run(): Int {
        val size = tracks.size
        var matchIndex = -1
        var i = 0
        while (i < size) {
            // An empty detail string on the target never matches, so the result is -1; the
            // target's details are loaded again on every pass.
            if (track.loadDetails().isNotEmpty() && tracks[i].hasUrlId() && track.loadDetails() == tracks[i].loadDetails()) {
                matchIndex = i
                break
            }
            i++
        }
        return matchIndex
    }
}
