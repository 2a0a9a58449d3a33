package sections

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

/**
 * The title row above [SectionAdapter]: always exactly one row of view type 8.
 */
class SectionHeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int = 8

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_section_header_cell, parent, false)
        (view as TextView).setText(R.string.genres)
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * Nothing to bind: the title is set when the row is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }
}
