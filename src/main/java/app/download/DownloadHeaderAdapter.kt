/*
 * Supplies exactly one header row, the first item of the download grid. Its title shows the genres
 * string, and its search control opens search from the owning fragment.
 */
package app.download

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchLauncher
import atradio.app.R

class DownloadHeaderAdapter(val fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(i: Int): Int = 12

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        (holder as DownloadHeaderViewHolder).run {
        }
    }

    /**
     * The title and click listener are set once at creation, so onBindViewHolder has nothing to
     * update because the row never changes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder = DownloadHeaderViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.download_header_cell, parent, false)
    ).also {
        with(it.itemView) {
            findViewById<TextView>(R.id.dh_title).text = fragment.getString(R.string.genres)
            findViewById<View>(R.id.dh_search).setOnClickListener {
                SearchLauncher.openSearch(
                    fragment
                )
            }
        }
    }

    override fun getItemCount(): Int = 1
}
