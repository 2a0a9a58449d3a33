package app.search

/** The list's page type under the name the track menu reads (6: recently played). */
val TrackListAdapter.listType: Int
    get() = pageType

/** The track at [index] of the list ([TrackListAdapter.trackAt]). */
fun TrackListAdapter.getTrack(index: Int): app.track.Track = trackAt(index)

/** [DelayedRunnable] with its arguments in the order the download button passes them. */
fun DelayedRunnable(adapter: TrackListAdapter, index: Int): DelayedRunnable = DelayedRunnable(index, adapter)
