/*
 * Adapts the KeywordItem list into search popup rows. The cell type comes from
 * SearchController.listener, not from viewType, because getItemViewType is not overridden and
 * every holder's VIEW_TYPE is 0. Binding then fills whichever holder was created. Thumbnail loads
 * through Glide only while the main activity is alive. Holders call back into the adapter through
 * onItemClick.
 */
package app.search2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.playlist.Playlist
import atradio.app.R
import com.at.BaseApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class SearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be assigned, for example by SetItemsCoroutine, before RecyclerView asks for a count;
     * reading an unassigned lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var items: List<KeywordItem>
    /**
     * Invoked by every holder's row tap with the keyword text and, only for genre rows, the bound
     * playlist.
     */
    lateinit var onItemClick: (String, Playlist?) -> Unit
    lateinit var onSelect: (String) -> Unit
    lateinit var onDelete: (String) -> Unit

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val keyword = items[position].keyword
        val source = items[position].source
        val type = items[position].type

        val iconCloseRes = R.drawable.ic_close_24
        val iconArrowRes = R.drawable.ic_arrow_inward_24
        // The when has no else branch, so a holder of any other type is left unbound.
        when (holder) {
            is TrackViewHolder -> {
                holder.keyword.text = keyword
                // HISTORY shows the history icon, SUGGESTION the hot icon, and any other type the
                // search icon; history rows get a close button and all others an inward arrow.
                holder.typeIcon.setImageResource(when (type) {
                    SuggestionType.HISTORY -> R.drawable.ic_history_24
                    SuggestionType.SUGGESTION -> R.drawable.ic_hot_24
                    else -> R.drawable.ic_search_24
                })
                holder.selectButton.setImageResource(
                    if (type == SuggestionType.HISTORY) iconCloseRes else iconArrowRes
                )
            }
            is GenreViewHolder -> {
                holder.keyword.text = keyword
                holder.source = source
                // Glide.with on a destroyed activity throws, so the load is skipped and the
                // previous image stays.
                BaseApplication.mainActivity?.let {
                    if (!it.isDestroyed && !it.isFinishing) {
                        Glide.with(it)
                            .load(items[position].thumbnail)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(R.drawable.art2)
                            .listener(ThumbnailLoadListener(this, position, it, holder))
                            .into(holder.thumbnail)
                    }
                }
                holder.selectButton.setImageResource(
                    if (type == SuggestionType.HISTORY) iconCloseRes else iconArrowRes
                )
            }
            is ArtistViewHolder -> {
                holder.keyword.text = keyword
                BaseApplication.mainActivity?.let {
                    if (!it.isDestroyed && !it.isFinishing) {
                        // Artist images are circle-cropped, and both source and transformed
                        // results are kept in Glide's disk cache.
                        Glide.with(it)
                            .load(items[position].thumbnail)
                            .apply(RequestOptions.circleCropTransform())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .placeholder(R.drawable.art2)
                            .into(holder.thumbnail)
                    }
                }
            }
        }
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Inflates against the main activity's context rather than the parent's.
        val inflater = LayoutInflater.from(BaseApplication.mainActivity)
        val listener = SearchController.listener
        // Order matters. Any enabled listener gets genre cells before the artist check, so
        // ArtistSuggestionSource reaches artist cells only when isLocal() is false.
        return when {
            // The Magic source keeps GenreViewHolder but uses its own layout, so the layout must
            // carry the spg_ IDs that GenreViewHolder looks up.
            listener is MagicSearchSuggestionSource -> {
                val view = inflater.inflate(
                    R.layout.search_popup_gpt_categories_cell, parent, false
                )
                GenreViewHolder(this, view)
            }
            listener != null && listener.isLocal() -> {
                val view = inflater.inflate(
                    R.layout.search_popup_genres_cell, parent, false
                )
                GenreViewHolder(this, view)
            }
            SearchController.listener is ArtistSuggestionSource -> {
                val view = inflater.inflate(
                    R.layout.search_popup_artists_cell, parent, false
                )
                ArtistViewHolder(this, view)
            }
            else -> {
                val view = inflater.inflate(
                    R.layout.search_popup_tracks_cell, parent, false
                )
                TrackViewHolder(this, view)
            }
        }
    }
}
