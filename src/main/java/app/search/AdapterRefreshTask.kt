/*
 * Runnable that applies one list action by code: 0, 1 and 2 refresh the adapter, 3 passes it to
 * TrackListAdapter.restartPlayback, and any other code shows its playlist.
 */
package app.search

import com.at.BaseApplication

class AdapterRefreshTask(
    private val fragment: TrackListAdapter,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.notifyDataSetChanged()
            1 -> fragment.notifyDataSetChanged()
            2 -> fragment.notifyDataSetChanged()
            3 -> TrackListAdapter.restartPlayback(fragment)
            else -> {
                // Without a main activity the other codes do nothing.
                val activity = BaseApplication.mainActivity ?: return
                activity.showPlaylist(fragment.playlist)
            }
        }
    }
}
