package home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The title row above the popular tiles. Its content comes from the layout.
 */
class PopularHeaderHolder(val adapter: PopularHeaderAdapter, view: View) : RecyclerView.ViewHolder(view)
