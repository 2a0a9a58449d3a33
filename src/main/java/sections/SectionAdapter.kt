package sections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.carousel.ItemsViewHolder
import app.carousel.LazyFragmentAdapter
import app.countries.CountryEntry
import app.lambdas.LambdaDispatcher
import app.media3.Genres
import atradio.app.R

/**
 * The genres the user picked (Options.genres), as tiles in two rows that scroll sideways, and a last
 * tile that searches for artists. LambdaDispatcher kind 18 shows them through CountryAdapter: a
 * genre tile opens the web search for its name, the last tile the artist search.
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
            Genres.getGenres(context).map { CountryEntry(context.getString(it.genreId), it.image) } +
                CountryEntry(context.getString(R.string.search_hint_artists_c_search_for_artists_by_names), "")
        }, LambdaDispatcher(18, cell, this))
    }
}
