/*
 * Wraps a row view, looks up its inner RecyclerView once and turns off that list's nested
 * scrolling.
 */
package app.carousel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class ItemsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val recyclerView: RecyclerView = view.findViewById(R.id.recycler)

    init {
        recyclerView.isNestedScrollingEnabled = false
    }
}
