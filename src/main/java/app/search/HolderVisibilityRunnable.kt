package app.search

import android.view.View
import app.actions2.PlaybackController

class HolderVisibilityRunnable(
    private val holder: AlbumViewHolder,
    private val phase: Int
) : Runnable {
    override fun run() {
        // Phase 0 shows the left container and any other phase the right. Neither acts if a stop
        // was requested or the holder is visible.
        if (phase == 0) {
            if (!PlaybackController.isStopRequested && !holder.visible) {
                holder.leftContainer.visibility = View.VISIBLE
                holder.divider.visibility = View.GONE
            }
        } else {
            if (!PlaybackController.isStopRequested && !holder.visible) {
                holder.rightContainer.visibility = View.VISIBLE
                holder.divider.visibility = View.GONE
            }
        }
    }
}
