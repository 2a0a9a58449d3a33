package app.search

import android.view.View
import app.actions2.PlaybackController

class HolderVisibilityRunnable(
    private val holder: AlbumViewHolder,
    private val phase: Int
) : Runnable {
    override fun run() {
        // Phase 0 shows the AdMob container and any other phase the MAX container. Neither acts if a stop
        // was requested or the holder is visible.
        if (phase == 0) {
            if (!PlaybackController.isStopRequested && !holder.initialized) {
                holder.adMobContainer.visibility = View.VISIBLE
                holder.fallbackView.visibility = View.GONE
            }
        } else {
            if (!PlaybackController.isStopRequested && !holder.initialized) {
                holder.maxContainer.visibility = View.VISIBLE
                holder.fallbackView.visibility = View.GONE
            }
        }
    }
}
