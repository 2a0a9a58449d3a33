package app.search

/**
 * A background job that triggers loading of item data for the contained controller.
 */
class ItemLoadJob(
    private val controller: TrackListAdapter
) {
    suspend fun run() {
        // Uses the playlist the controller holds when the job runs, not when constructed.
        controller.loadPlaylistFromServer(controller.playlist)
    }
}
