package app.search

import app.ui.Views

/**
 * Run on the main thread for a new list header: the header starts on its cover art, with the ad
 * area hidden. (OwnerContinuation.kt holds no code; the class is written here, where it can wait
 * on the start closure.)
 */
class OwnerContinuation(private val holder: ItemViewHolder) {
    suspend fun invoke() {
        Views.setShown(holder.coverArtBase, true)
        Views.setShown(holder.adBase, false)
    }
}
