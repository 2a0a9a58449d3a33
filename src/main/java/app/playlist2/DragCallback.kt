package app.playlist2

import android.graphics.Color
import androidx.fragment.app.x_2
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.b2_2
import androidx.recyclerview.widget.f0_2
import app.actions2.CrashReporter
import app.search.TrackViewHolder

class DragCallback(val kind: Int, val fragment: x_2) : f0_2() {
    init {
        a = -1
        // no swipe, drag up and down
        b = 0
        c = 3
    }

    var fromPosition = -1
    var toPosition = -1

    /**
     * Kind 0 accepts only LastSharedUriHolder rows and any other kind only TrackViewHolder rows;
     * every other holder gets 0.
     */
    override fun d(recyclerView: RecyclerView, viewHolder: b2_2): Int = when (kind) {
        0 -> if (viewHolder is LastSharedUriHolder) {
            try {
                // With b = 0 and c = 3 this gives 3 or (3 shl 16) = 0x30003.
                val swipeFlags = b
                val dragFlags = c
                // swipe flags in the second byte, idle flags in the first, drag flags in the third
                (swipeFlags shl 8) or (swipeFlags or dragFlags) or (dragFlags shl 16)
            } catch (ex: Exception) {
                // A failure is reported and yields 0 rather than propagating.
                CrashReporter.report(ex, false)
                0
            }
        } else 0

        else -> if (viewHolder is TrackViewHolder) {
            try {
                val swipeFlags = b
                val dragFlags = c
                // swipe flags in the second byte, idle flags in the first, drag flags in the third
                (swipeFlags shl 8) or (swipeFlags or dragFlags) or (dragFlags shl 16)
            } catch (ex: Exception) {
                CrashReporter.report(ex, false)
                0
            }
        } else 0
    }

    override fun a(recyclerView: RecyclerView, viewHolder: b2_2) {
        when (kind) {
            0 -> {
                super.a(recyclerView, viewHolder)
                // Both kinds leave the row background transparent once the base handling has run.
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }

            else -> {
                super.a(recyclerView, viewHolder)
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }
}
