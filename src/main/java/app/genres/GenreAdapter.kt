package app.genres

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ClickHandler
import app.media3.GenreEntry
import app.media3.Genres
import atradio.app.R
import com.bumptech.glide.Glide

/** The page a genre tile opens when its genre has no keyword. */
class GenreLink(val url: String)

/**
 * A title row, then one tile per genre of Genres.getGenres([type]) in that order. [items] holds
 * the page of each genre at the same index. A tap on a tile is handled by ClickHandler kind 11.
 */
class GenreAdapter(val type: Context, val items: List<GenreLink>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The genres shown, read once. */
    val genres: Array<GenreEntry> = Genres.getGenres(type)

    override fun getItemCount(): Int = genres.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 0) {
            val view = inflater.inflate(R.layout.home_section_header_cell, parent, false)
            (view as TextView).setText(R.string.genres)
            return object : RecyclerView.ViewHolder(view) {}
        }
        val holder = GenreHolder(inflater.inflate(R.layout.genre_cell, parent, false))
        holder.itemView.setOnClickListener(ClickHandler(11, this, holder))
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is GenreHolder) return
        // Row 0 is the title, so tile n shows genre n - 1.
        val genre = genres[position - 1]
        holder.title.text = type.getString(genre.genreId)
        Glide.with(holder.itemView).load(genre.image).centerCrop().placeholder(R.drawable.art1).into(holder.image)
    }
}

/** One genre tile: its picture and its name. */
class GenreHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.gr_image)
    val title: TextView = view.findViewById(R.id.gr_title)
}
