/*
 * Holds one genre or category suggestion row: thumbnail, keyword label, select icon and the
 * playlist of the bound item. SearchAdapter sets keyword and source on bind. A row tap passes both
 * to onItemClick, and the select icon gets a ClickHandler.
 */
package app.search2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ClickHandler
import app.playlist.Playlist
import atradio.app.R

class GenreViewHolder(
    private val adapter: SearchAdapter,
    view: View
) : RecyclerView.ViewHolder(view), View.OnClickListener {
    companion object {
        const val VIEW_TYPE = 0
    }

    val thumbnail: ImageView = view.findViewById(R.id.spg_thumbnail)
    val keyword: TextView = view.findViewById<TextView>(R.id.spg_keyword)
    val selectButton: ImageView = view.findViewById(R.id.spg_select)
    /**
     * Null until the first bind; each rebind overwrites it, so a click reports the playlist of the
     * current item.
     */
    var source: Playlist? = null

    init {
        selectButton.setOnClickListener(ClickHandler(2, adapter, this))
        view.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        adapter.onItemClick.invoke(keyword.text.toString(), source)
    }
}
