/*
 * Posts an AdapterRefreshTask on the adapter's handler after a 500 ms delay.
 */
package app.search

class DelayedRunnable(private val index: Int, private val adapter: TrackListAdapter) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> invokeDelayed()
            else -> invokeDelayed()
        }
    }

    private fun invokeDelayed() {
        // Index 0 maps to task code 1, and any other index, including negatives, maps to 2.
        when (index) {
            0 -> adapter.handler.postDelayed(AdapterRefreshTask(adapter,1),500)
            else -> adapter.handler.postDelayed(AdapterRefreshTask(adapter,2),500)
        }
    }
}
