package app.sorting

import app.track.Track

/**
 * Date orders of the track lists (sort codes 7 and 8). Kinds 5 and 7 compare the date a track was
 * added (ascending, descending); kinds 6 and 8 the file's modified time (ascending, descending).
 */
class TrackOrderComparator(private val kind: Int) : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = when (kind) {
        5 -> a.createdDate.compareTo(b.createdDate)
        7 -> b.createdDate.compareTo(a.createdDate)
        6 -> a.modified.compareTo(b.modified)
        else -> b.modified.compareTo(a.modified)
    }
}
