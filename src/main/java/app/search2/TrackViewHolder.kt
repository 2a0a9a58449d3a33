/*
 * Holds one text suggestion row: a type icon, keyword label and select button, all set on bind by
 * SearchAdapter. A row tap sends the keyword with no playlist to onItemClick; the select button
 * gets a ClickHandler.
 */
package app.search2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ClickHandler
import atradio.app.R

class TrackViewHolder(
    private val adapter: SearchAdapter,
    view: View
) : RecyclerView.ViewHolder(view), View.OnClickListener {
    companion object {
        const val VIEW_TYPE = 0
    }
    val typeIcon: ImageView = view.findViewById(R.id.spt_type)
    val keyword: TextView = view.findViewById<TextView>(R.id.spt_keyword)
    /**
     * Inside apply, this is the ImageView, so the qualified this@TrackViewHolder passes the holder
     * itself.
     */
    val selectButton:ImageView = view.findViewById<ImageView>(R.id.spt_select).apply {
        setOnClickListener(ClickHandler(3, adapter, this@TrackViewHolder))
    }
    init {
        view.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        adapter.onItemClick.invoke(keyword.text.toString(), null)
    }
}
