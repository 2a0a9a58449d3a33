package app.feed2

import app.track.Track

/** Orders tracks by descending timestamp. */
object ByTimestampComparator : (Track, Track) -> Int {
    /**
     * Arguments are swapped, so newer timestamps sort first and equal timestamps compare as 0.
     */
    override fun invoke(o1: Track, o2: Track): Int = o2.createdDate.compareTo(o1.createdDate)
}
