package app.countries

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ClickHandler
import atradio.app.R
import com.bumptech.glide.Glide

/** One tile of [CountryAdapter]: the name it opens and its picture. */
class CountryEntry(val name: String, val image: String)

/**
 * The named tiles of a home section (LambdaDispatcher kind 18 sets it on the section's list once
 * the list is loaded). A tap is handled by ClickHandler kind 5: a tile opens the playlist of its
 * name, the last tile the artist suggestions. Entries of the loaded list that are not
 * [CountryEntry] are left out.
 */
class CountryAdapter(list: MutableList<Any>, val recyclerView: RecyclerView, val viewType: Int) :
    RecyclerView.Adapter<CountryHolder>() {

    val items: List<CountryEntry> = list.filterIsInstance<CountryEntry>()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryHolder {
        val holder = CountryHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_popular_cell, parent, false))
        holder.itemView.setOnClickListener(ClickHandler(5, this, holder))
        return holder
    }

    override fun onBindViewHolder(holder: CountryHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.name
        Glide.with(holder.itemView).load(item.image).centerCrop().placeholder(R.drawable.art1).into(holder.icon)
    }
}

/** One tile: its picture and its name. */
class CountryHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.pri_icon)
    val title: TextView = view.findViewById(R.id.pri_name)
}
