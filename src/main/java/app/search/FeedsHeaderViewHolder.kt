package app.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The title row put before the horizontal playlist row of a feed list (page type 19).
 */
class FeedsHeaderViewHolder(val adapter: TrackListAdapter, view: View) : RecyclerView.ViewHolder(view)
