/*
 * Replaces the adapter's list and redraws every row in one step.
 */
package app.search2

class SetItemsCoroutine(
    private val adapter: SearchAdapter,
    private val items: List<KeywordItem>
) {
    /**
     * RecyclerView requires adapter changes on the main thread, so this must be called there.
     */
    suspend fun execute() {
        adapter.items = items
        adapter.notifyDataSetChanged()
    }
}
