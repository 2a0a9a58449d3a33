package app.search

/**
 * A job that kicks off a controller refresh.
 */
class ReloadJob(
    private val controller: ListFragment
) {
    suspend fun run() {
        // Nothing is read back; the job ends once refreshAsync returns.
        controller.adapter.refreshAsync()
    }
}
