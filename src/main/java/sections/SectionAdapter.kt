package sections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.carousel.ItemsViewHolder
import app.carousel.LazyFragmentAdapter
import app.media3.Genres
import app.media3.MediaItem2
import atradio.app.R
import home.PopularAdapter

/**
 * The genres the user picked (Options.genres), as tiles in two rows that scroll sideways. A tile
 * opens its genre like the popular tiles do.
 */
class SectionAdapter(viewType: Int, fragment: Fragment) : LazyFragmentAdapter(viewType, fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_cell, parent, false)
        return ItemsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder as ItemsViewHolder
        cell.recyclerView.layoutManager = GridLayoutManager(fragment.context, 2, RecyclerView.HORIZONTAL, false)
        loadItems({
            // Without a context there are no genre names, and the section stays empty.
            val context = fragment.context ?: return@loadItems emptyList<Any>()
            Genres.getGenres(context).map {
                MediaItem2(it.image, it.genreId, context.getString(it.genreId), it.category ?: "", it.keyword ?: "")
            }
        }, { items ->
            cell.recyclerView.adapter = PopularAdapter(items.toMutableList(), cell.recyclerView, viewType).also {
                it.fragment = fragment
            }
        })
    }
}
