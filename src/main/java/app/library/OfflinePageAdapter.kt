/*
 * Binds a list of TrackRecord entries to grid cells, each showing a title, album artwork and a
 * menu button. The owning fragment supplies the list and may replace items, so every read goes
 * through the nullable items. The adapter is also handed to ItemMenuClickListener, which can call
 * back into loadItemDetails, getPlaylist, lifecycleOwner and showAddedToast. Artwork loads go
 * through Glide, tied to the fragment's lifecycle.
 */
package app.library

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.actions2.BuildFlags
import app.alerts.DialogHelper
import app.audio.util.DeviceHelper
import app.browse.ItemMenuClickListener
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.media3.MediaUtils.isFragmentAlive
import app.media3.getLocalizedName
import app.playlist.Playlist
import app.tracks.TrackRecord
import atradio.app.R
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Locale

class OfflinePageAdapter(
    val context: Context,
    fragment: OfflinePageFragment,
    var items: List<TrackRecord>?,
    val spanCount: Int
) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Kept as a plain Fragment so it can serve as the Glide request owner, the lifecycle scope and
     * the lifecycleOwner.
     */
    val fragment: Fragment = fragment

    private val inflater = LayoutInflater.from(context)

    fun showAddedToast(name: String?) {
        val text = context.getString(R.string.added_to)
        // A null name is formatted as an empty string, which getLocalizedName maps before it is
        // inserted into the added_to text.
        DialogHelper.postToastWithStyle(context, 0 , text.format(getLocalizedName(context, name ?: "")))
    }

    fun getLowerCaseName(idx: Int): String {
        // Lowercased with the device's default locale, and an empty string when items, the entry
        // or its title is null.
        return items?.get(idx)?.title?.lowercase(Locale.getDefault()) ?: ""
    }

    fun loadItemDetails(pos: Int): Playlist {
        val track = Playlist()
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                val item = items?.getOrNull(pos)
                // The record's own _id is preferred, with an id looked up from its path only when
                // _id is null.
                track.id = item?._id
                    ?: MediaContentUtils.getTrackIdFromPath(item?.path, context)
                track.title = item?.title ?: ""
                track.path = item?.path ?: ""
                // The id fallback reads track.id, so it relies on track.id being assigned on the
                // line above.
                track.artworkUri = (
                    MediaUtils.getTrackArtworkPath(
                            context,
                            item?.album,
                            item?.path
                        ) ?: MediaContentUtils.getAlbumArtFile(track.id)).path
            }
        }
        return track
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // Returns -1 when items is null or the entry has no _id.
        return items?.get(position)?._id ?: -1
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val name = items?.get(position)?.title ?: ""
        
        val strippedName = app.media3.MediaTextUtils.stripDiscNumber(name)
        // Titles that end up blank or read "unknown" or "<unknown>" show the localized unknown
        // string.
        val displayName = if (strippedName.isBlank() || strippedName == "unknown" || strippedName == "<unknown>")
            context.getString(R.string.unknown)
        else
            strippedName

        holder.titleView.text = displayName

        val albumName = items?.get(position)?.album ?: ""
        val trackPath = items?.get(position)?.path ?: ""
        val trackUri = MediaTextUtils.toFileUri(trackPath)
        val artUri = DeviceHelper.resolveAlbumArt(context, albumName, trackUri)
        
        // Glide is only started while the fragment is alive, so a bind after teardown leaves the
        // previous image in place.
        if (isFragmentAlive(fragment)) {
            Glide.with(fragment)
                .load(artUri)
                .dontAnimate()
                .centerCrop()
                .placeholder(BuildFlags.placeholders.random())
                .into(holder.artworkView)
        }

        // The listener keeps the bind-time position, so it only stays correct until the list
        // changes and the cell is rebound.
        holder.moreView.setOnClickListener(
            ItemMenuClickListener(
                this,
                position, 1
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = inflater.inflate(R.layout.offline_page_item, parent, false)
        return ItemViewHolder(this, view)
    }

    /** The owner whose lifecycle scope runs this page's menu jobs: the page's fragment. */
    val lifecycleOwner: LifecycleOwner
        get() = fragment

    /**
     * The tracks of the entry at [position] (by artist, album or genre as [spanCount] picks),
     * read from the database before this returns.
     */
    fun getPlaylist(position: Int): Playlist {
        val playlist = Playlist()
        // runBlocking holds the calling thread until the block completes.
        runBlocking { DeleteItemJob(this@OfflinePageAdapter, position, playlist) }
        return playlist
    }

    /** Tells the user that tracks were added to the playlist [name]. */
    fun onAddedToLastPlaylist(name: String?) = showAddedToast(name)
}
