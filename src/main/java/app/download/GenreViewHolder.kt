/*
 * Holds a genre cell's title and image views and opens the matching station when the cell is
 * tapped.
 */
package app.download

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.actions.PlaylistCatalog
import app.common.AppUtils
import atradio.app.R

class GenreViewHolder(private val adapter: GenreAdapter, view: View) : RecyclerView.ViewHolder(view),
    View.OnClickListener {

    val titleView = itemView.findViewById<TextView>(R.id.gr_title)
    val imageView = itemView.findViewById<ImageView>(R.id.gr_image)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // bindingAdapterPosition counts within GenreAdapter alone, so the header row does not
        // offset it, and it indexes stations in the order the items were built.
        AppUtils.openChannel(PlaylistCatalog.getStations()[bindingAdapterPosition], adapter.fragment)
    }

}
