package app.playlist

/**
 * Fills a station's playlist from its source: set on a browse list as its page loader, it is
 * called with a copy of the list's playlist whenever the list needs its tracks loaded.
 */
interface StationCollector {
    suspend fun emit(station: Playlist)
}
