package app.search

/**
 * Called on the main thread when a download asked from a row's menu has ended: the list refreshes
 * as [AdapterRefreshTask] does for [action] (1 redraws the rows, so the row shows its new state).
 */
class UserChoice(private val adapter: TrackListAdapter, private val action: Int) : () -> Unit {

    override fun invoke() {
        AdapterRefreshTask(adapter, action).run()
    }
}
