/*
 * Shows a list of tracks as rows, each with title, artist, duration, a date or view-count line and
 * cover art. onCreateViewHolder inflates a row, wires its views into a TrackViewHolder and sets
 * text colors for the theme. onBindViewHolder then fills those views from the track at that
 * position. The owner sets tracks and fragment; artwork loads only while that fragment is still
 * usable, so fragment should be set before rows are bound.
 */
package app.dialogs

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.media3.LocaleUtils
import app.media3.MediaTextUtils.isMissingArtwork
import app.media3.MediaUtils.isFragmentAlive
import app.media3.setVisibilityForAll
import app.track.Track
import android.widget.TextView
import app.search.TrackViewHolder
import atradio.app.R
import com.at.components.options.Options
import com.bumptech.glide.Glide

class TracksAdapter : RecyclerView.Adapter<TrackViewHolder>() {
    var tracks: List<Track> = emptyList()
    var fragment: Fragment? = null

    /**
     * The item id is the track's trackId, so rows are identified by track rather than by position.
     */
    override fun getItemId(position: Int) = tracks[position].trackId

    override fun getItemCount(): Int {
        return tracks.size
    }

    override fun onBindViewHolder(trackViewHolder: TrackViewHolder, index: Int) {
        val track = tracks[index]
        val trackTitle = track.title
        trackViewHolder.title.text = trackTitle
        val trackArtist = track.artist
        trackViewHolder.artist.text = trackArtist
        val lengthText = track.durationText
        val lengthView = trackViewHolder.duration
        when {
            // INVISIBLE rather than GONE keeps the duration's space, so rows without a length stay
            // aligned; an empty text or "-1" both count as no length.
            lengthText.length == 0 || track.durationText == "-1" -> lengthView.visibility = View.INVISIBLE
            else -> {
                lengthView.text = track.durationText
                lengthView.visibility = View.VISIBLE
            }
        }

        val dateText = LocaleUtils.formatStats(track.providerViews, track.published)
        // With a view count above zero, for example 1200, the combined views-and-date text and its
        // icon are shown and the plain date is hidden; with zero, only the plain date shows the
        // same formatted text.
        val dateHasContent = track.providerViews > 0
        val dateView = trackViewHolder.date
        val viewCountView = trackViewHolder.viewsIcon
        val dateAndViewCountView = trackViewHolder.viewsAndDate
        when {
            dateHasContent -> {
                dateAndViewCountView.text = dateText
                dateView.visibility = View.GONE
                setVisibilityForAll(arrayOf(dateAndViewCountView, viewCountView), View.VISIBLE)
            }
            else -> {
                dateView.text = dateText
                dateView.visibility = View.VISIBLE
                setVisibilityForAll(arrayOf(dateAndViewCountView, viewCountView), View.GONE)
            }
        }


        // Tracks with hasValidUrl hide the date, icon and combined text whatever the branch above
        // chose.
        if (track.hasValidUrl) setVisibilityForAll(arrayOf(dateView, viewCountView, dateAndViewCountView), View.GONE)

        val artUrl = track.getCoverArt()

        // skip image loading when the fragment is no longer usable
        if (!isFragmentAlive(fragment)) return

        // Missing artwork falls back to the bundled art1 drawable; both branches disable animation
        // and center-crop into the same thumbnail.
        if (isMissingArtwork(artUrl)) {
            Glide.with(fragment!!)
                .load(R.drawable.art1)
                .dontAnimate()
                .centerCrop()
                .into(trackViewHolder.thumbnail)
        } else {
            Glide.with(fragment!!)
                .load(artUrl)
                .dontAnimate()
                .centerCrop()
                .into(trackViewHolder.thumbnail)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tracks_recycler_cell, parent, false)
        val trackViewHolder = TrackViewHolder(view)
        trackViewHolder.title =  view.findViewById(R.id.pi_title)
        // Colors are read from Options.light only when a holder is created, so holders made
        // earlier keep their old colors after a theme change.
        trackViewHolder.title.setTextColor(if (Options.light) Color.BLACK else Color.WHITE)
        trackViewHolder.artist = view.findViewById(R.id.pi_artist)
        trackViewHolder.artist.setTextColor(if (Options.light) 0xff616161.toInt() else 0xffbdbdbd.toInt())
        trackViewHolder.date = view.findViewById(R.id.pi_date)
        trackViewHolder.viewsIcon = view.findViewById(R.id.pi_views_icon)
        trackViewHolder.viewsAndDate = view.findViewById(R.id.pi_views_and_date)
        trackViewHolder.duration = view.findViewById(R.id.pi_length)
        trackViewHolder.thumbnail = view.findViewById(R.id.pi_thumbnail)

        // This list offers no menu, reordering or now-playing marker, so those parts of the shared
        // row layout are hidden but keep their space.
        view.findViewById<View>(R.id.pi_more).visibility = View.INVISIBLE
        view.findViewById<View>(R.id.pi_drag_handle).visibility = View.INVISIBLE
        view.findViewById<View>(R.id.pi_equalizer_view_base).visibility = View.INVISIBLE
        view.findViewById<View>(R.id.pi_equalizer_view).visibility = View.INVISIBLE
        return trackViewHolder

    }
}

/** The length view of a row; the shared row holder calls it length. */
private var TrackViewHolder.duration: TextView
    get() = length
    set(value) { length = value }
