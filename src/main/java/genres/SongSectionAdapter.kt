package genres

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

/**
 * The title row above the genre grid ([SongListAdapter]): always exactly one row of view type 10.
 */
class SongSectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int = 10

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_section_header_cell, parent, false)
        (view as TextView).setText(R.string.popular_music)
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * Nothing to bind: the title is set when the row is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }
}
