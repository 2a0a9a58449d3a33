package app.charts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ClickHandler
import app.track.Track
import atradio.app.R
import com.bumptech.glide.Glide

/**
 * The chart tiles of a feed page: one cover with its title per chart, genre or playlist. A tap
 * opens the tile (ClickHandler kind 14). Entries of [sections] that are not tracks are left out.
 */
class ChartAdapter(
    val fragment: Fragment,
    sections: List<Any?>,
    recycler: RecyclerView
) : RecyclerView.Adapter<ChartHolder>() {

    val items: List<Track> = sections.filterIsInstance<Track>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.genre_cell, parent, false)
        val holder = ChartHolder(view)
        view.setOnClickListener(ClickHandler(14, this, holder))
        return holder
    }

    override fun onBindViewHolder(holder: ChartHolder, position: Int) {
        val track = items[position]
        holder.title.text = track.title
        // A tile without artwork shows the default picture.
        val art: Any = track.displayCoverArt.ifBlank { R.drawable.art1 }
        Glide.with(fragment).load(art).centerCrop().placeholder(R.drawable.art1).into(holder.image)
    }

    override fun getItemCount(): Int = items.size
}

/** One chart tile. */
class ChartHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.gr_image)
    val title: TextView = view.findViewById(R.id.gr_title)
}
