/*
 * Binds the home track rows: cover art through Glide, title and artist, a download-state icon, an
 * optional duration and two click listeners. The download button gets a TrackDownloadClick and the
 * row itself a ClickHandler built with this adapter and the holder. Each row's width is set from
 * the screen width when the row is created.
 */
package app.home.tracks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ClickHandler
import app.carousel.RestorableItemsAdapter
import app.media3.MediaUtils
import app.media3.getScreenWidth
import app.track.Track
import atradio.app.R
import com.bumptech.glide.Glide
import common.ImageRequests

class TrackListAdapter(items: MutableList<Track>, recyclerView: RecyclerView, itemViewType: Int) : RestorableItemsAdapter(items, recyclerView, itemViewType) {
    /**
     * Must be assigned before any row is created or bound; both paths read it, and lateinit throws
     * if it is still unset.
     */
    lateinit var fragment: Fragment

    override fun getItemCount(): Int = items.size

    companion object {
        const val defaultViewType = 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as TrackViewHolder
        // The cast assumes every item in the list is a Track.
        val item = items[position] as Track
        // When the fragment is not alive, no image request is made, so a recycled icon keeps its
        // previous picture.
        if (MediaUtils.isFragmentAlive(fragment)) {
            // The art1 drawable is loaded as the thumbnail and shows until the cover arrives;
            // dontAnimate turns off Glide's transition.
            Glide.with(fragment).load(item.displayCoverArt).thumbnail(Glide.with(fragment).load(R.drawable.art1).centerCrop().apply(ImageRequests.requestOptions())).dontAnimate()
                    .apply(ImageRequests.requestOptions()).centerCrop().into(holder.icon)
        }
        holder.description.text = item.artist
        holder.name.text = item.title
        // A temporary track is treated as downloaded and gets the done icon.
        val isFileDownloaded = item.isTemporaryTrack
        val progress = holder.progress
        val downloadImage = holder.downloadImage
        if (isFileDownloaded) {
            progress.visibility = View.GONE
            downloadImage.visibility = View.VISIBLE
            downloadImage.setImageResource(R.drawable.ic_done_black_20dp)
        } else if (item.downloadStatus.toInt() == 3) {
            // Status 3 shows the spinner and makes the icon INVISIBLE, so the icon keeps its space
            // and the row does not shift.
            progress.visibility = View.VISIBLE
            downloadImage.visibility = View.INVISIBLE
        } else {
            // Every other status shows the download icon.
            progress.visibility = View.GONE
            downloadImage.visibility = View.VISIBLE
            downloadImage.setImageResource(R.drawable.ic_file_download_20)
        }
        // A new listener is set on each bind; it reads the holder's position again when tapped.
        val handler = TrackDownloadClick(holder, this, position, item)
        holder.download.setOnClickListener(handler)

        // A blank duration hides the view with GONE, so it takes no space.
        val hasDuration = !item.durationText.isBlank()
        val duration = holder.duration
        if (hasDuration) {
            duration.visibility = View.VISIBLE
            duration.text = item.durationText
        } else {
            duration.visibility = View.GONE
        }
        val clickHandler = ClickHandler(9, this, holder)
        holder.root.setOnClickListener(clickHandler)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the fragment's context rather than the parent's.
        val inflater = LayoutInflater.from(fragment.context)
        val view = inflater.inflate(R.layout.home_tracks_recycler_item, parent, false)
        val presetDisplayWidth: Int = getScreenWidth(fragment.context?.applicationContext)
        // A width of 0 leaves the width from the layout as it is.
        if (presetDisplayWidth != 0) {
            // Each item takes 70% of the screen width
            val itemViewLayoutParams = view.findViewById<View>(R.id.hd_recycler_item).layoutParams
            // For a 1080-pixel screen: 1080 - 1080 / 100.0 * 30 = 1080 - 324 = 756 pixels.
            itemViewLayoutParams.width = (presetDisplayWidth - presetDisplayWidth / 100.0 * 30).toInt()
        }
        val holder = TrackViewHolder(view)
        return holder
    }
}
