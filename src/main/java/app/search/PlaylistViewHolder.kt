/*
 * Holds a row view whose nested RecyclerView, looked up once by R.id.recycler, is exposed for
 * binding.
 */
package app.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val recyclerView: RecyclerView = itemView.findViewById<RecyclerView>(R.id.recycler)
}
