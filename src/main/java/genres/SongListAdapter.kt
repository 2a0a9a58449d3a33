package genres

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.media3.ImageStyles
import app.media3.MediaUtils
import app.search.SearchLauncher
import atradio.app.R
import com.bumptech.glide.Glide

/**
 * The home genre grid: one tile of view type 11 per genre (one grid span each, so three to a row).
 * A tile opens the chart of its genre.
 */
class SongListAdapter(val fragment: Fragment, val items: List<SongItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.gr_title)
        val imageView: ImageView = view.findViewById(R.id.gr_image)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = 11

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = SongViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.genre_cell, parent, false))
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // NO_POSITION (-1) while the row is being removed: the tap is dropped.
            if (position in items.indices) {
                SearchLauncher.openGenre(39600000L, items[position].name, "popular", "")
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder as SongViewHolder
        val item = items[position]
        cell.titleView.text = item.name
        // Images load only while the fragment is alive; local paths load as file URLs.
        if (MediaUtils.isFragmentAlive(fragment)) {
            val image = if (!item.image.startsWith("https")) "file://${item.image}" else item.image
            Glide.with(fragment).load(image).apply(ImageStyles.artworkStyle).placeholder(R.drawable.art1).into(cell.imageView)
        }
    }
}
