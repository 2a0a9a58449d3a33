/*
 * Runs one UI action on a ListFragment chosen by index: 0 refreshes the whole adapter, 1 scrolls
 * to the playing track, 2 hides the header and any other index shows it.
 */
package app.search

class PageRunnable(
    private val fragment: ListFragment,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> {
                fragment.adapter.notifyDataSetChanged()
            }

            1 -> {
                fragment.scrollToPlayingTrack()
            }

            2 -> {
                fragment.adapter.setHeaderVisible(false)
            }

            else -> {
                fragment.adapter.setHeaderVisible(true)
            }
        }
    }
}
