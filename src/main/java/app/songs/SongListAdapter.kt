package app.songs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ClickHandler
import app.media3.MediaUtils
import atradio.app.R
import com.bumptech.glide.Glide

/**
 * One tile of [SongListAdapter]: its shown name and its picture path. A path ending in .jpg is a
 * plain picture; any other path names, after its first slash, the genre the tile opens.
 */
class SongEntry(val name: String, val path: String)

/**
 * Song tiles, one grid cell each. A tap is handled by ClickHandler kind 7, which reads [songs]
 * while holding this adapter's monitor.
 */
class SongListAdapter(val fragment: Fragment, val songs: List<SongEntry>) : RecyclerView.Adapter<SongHolder>() {

    override fun getItemCount(): Int = songs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongHolder {
        val holder = SongHolder(LayoutInflater.from(parent.context).inflate(R.layout.genre_cell, parent, false))
        holder.itemView.setOnClickListener(ClickHandler(7, this, holder))
        return holder
    }

    override fun onBindViewHolder(holder: SongHolder, position: Int) {
        val item = songs[position]
        holder.title.text = item.name
        // Pictures load only while the fragment is alive; local paths load as file URLs.
        if (MediaUtils.isFragmentAlive(fragment)) {
            val image = if (!item.path.startsWith("https")) "file://${item.path}" else item.path
            Glide.with(fragment).load(image).centerCrop().placeholder(R.drawable.art1).into(holder.image)
        }
    }
}

/** One song tile: its picture and its name. */
class SongHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.gr_image)
    val title: TextView = view.findViewById(R.id.gr_title)
}
