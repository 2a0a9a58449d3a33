/*
 * Holds one artist suggestion row, a thumbnail and keyword label that SearchAdapter fills on bind.
 * Tapping the row sends the label's current text, with no playlist, to the adapter's onItemClick;
 * the select icon gets a ClickHandler built from the adapter and this holder.
 */
package app.search2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ClickHandler
import atradio.app.R

class ArtistViewHolder(
    private val adapter: SearchAdapter,
    view: View
) : RecyclerView.ViewHolder(view), View.OnClickListener {
    val thumbnail: AppCompatImageView = view.findViewById(R.id.spa_thumbnail)
    val keyword: TextView = view.findViewById<TextView>(R.id.spa_keyword)
    companion object {
        const val VIEW_TYPE = 0
    }
    init {
        view.findViewById<ImageView>(R.id.spa_select).setOnClickListener(ClickHandler(1, adapter, this))
        view.setOnClickListener(this)
    }

    /**
     * The text comes from the TextView, so a click reports whatever keyword was bound last.
     */
    override fun onClick(view: View) {
        adapter.onItemClick.invoke(keyword.text.toString(), null)
    }
}
