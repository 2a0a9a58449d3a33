/*
 * Binds cover art for each track into pager_item views through Glide. The adapter works from its
 * own Playlist, filled once from the source. Binding rewrites the art URL and picks a placeholder,
 * a content-provider artwork or the URL. It sets scale and visibility by track type, then loads
 * the result.
 */
package app.actions2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.audio.util.DeviceHelper
import app.media3.ImageLoadListener
import app.media3.MediaTextUtils
import app.media3.YoutubeConfig
import app.media3.fallbackDrawable
import app.playlist.Playlist
import app.track.Track
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import com.bumptech.glide.Glide

class PlaylistAdapter(
    private val context: Context,
    source: Playlist
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val playlist: Playlist = Playlist()
    private val inflater: LayoutInflater

    init {
        // addAll copies the track list, so later changes to the source list don't reach the
        // adapter. The track objects themselves are shared.
        this.playlist.tracks.addAll(source.tracks)
        val service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        this.inflater = service as LayoutInflater
    }

    fun getItem(position: Int): Track? {
        val list = (playlist)
        // Out-of-range positions, negative ones included, yield null instead of throwing.
        return if (position < 0 || position >= list.tracks.size) null else list.tracks[position]
    }

    override fun getItemCount(): Int {
        return playlist.tracks.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.pager_item, parent, false)
        return CoverArtViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val coverArtViewHolder = holder as CoverArtViewHolder
        // The position tag is set before the early return, so every bound view carries it.
        coverArtViewHolder.itemView.setTag(position)

        // With a negative playlist position no image is loaded, and a recycled view keeps its
        // previous art.
        if (Options.playlistPosition < 0) {
            return
        }

        var coverArtUrl = playlist.tracks[position].getCoverArt()

        if (!coverArtUrl.isBlank()) {
            // A "1.200.jpg" suffix is swapped for "1.400.jpg": for example, ".../1.200.jpg"
            // becomes ".../1.400.jpg". Every P0 substring is then replaced by Q0.
            if (!coverArtUrl.isBlank() && coverArtUrl.contains("1.200.jpg", false)) {
                coverArtUrl = coverArtUrl.replace("1.200.jpg", "1.400.jpg", false)
            }
            coverArtUrl = replaceText(
                coverArtUrl,
                YoutubeConfig.getConfigP0(),
                YoutubeConfig.getConfigQ0(),
                false
            )
        }

        // Either the URL itself or a placeholder resource when no artwork is available
        var artwork: Any? = coverArtUrl
        if (MediaTextUtils.isMissingArtwork(coverArtUrl)) {
            artwork = R.drawable.art1
        }
        val track = getItem(position)
        if ((track != null && track.isYouTube) || (track != null && track.isLocalAudioFile)) {
            // For these tracks Q0 is rewritten to S0, which also makes them eligible for the load
            // listener below.
            if (coverArtUrl.contains(YoutubeConfig.getConfigQ0(), false)) {
                coverArtUrl = replaceText(
                    coverArtUrl,
                    YoutubeConfig.getConfigQ0(),
                    YoutubeConfig.configS0,
                    false
                )
            }
            coverArtViewHolder.coverArt.setBackground(fallbackDrawable)
            coverArtViewHolder.coverArt.apply { scaleX = 1.5f; scaleY = 1.5f }

            // In picture-in-picture mode with a stop requested, the art views are hidden and the
            // activity's card container is shown instead.
            if (Options.pip) {
                if (PlaybackController.isStopRequested) {
                    coverArtViewHolder.coverArt.isVisible = false
                    coverArtViewHolder.coverArtHolder.isVisible = false
                    val mainActivity = BaseApplication.mainActivity
                    val container = if (mainActivity != null) mainActivity.cardContainer else null
                    if (container != null) {
                        container.setVisibility(View.VISIBLE)
                    }
                }
            }
            artwork = coverArtUrl
        } else {
            if (coverArtUrl.startsWith("content://", false)) {
                // Scales are reset to 1.0 in both non-YouTube branches because holders are
                // recycled. Without the reset, a 1.5 scale left by a YouTube item would carry
                // over.
                coverArtViewHolder.coverArt.setImageResource(android.R.color.transparent)
                coverArtViewHolder.coverArt.apply { scaleX = 1.0f; scaleY = 1.0f }
                val mainActivity = BaseApplication.mainActivity
                // Content artwork is fetched only while a live main activity exists. Otherwise
                // artwork stays the content URL string.
                if (mainActivity != null && !mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                    artwork = DeviceHelper.getContentArtwork(
                        mainActivity,
                        playlist.tracks[position].urlId,
                        coverArtUrl
                    )
                }
            } else coverArtViewHolder.coverArt.apply { scaleX = 1.0f; scaleY = 1.0f }
        }

        if (artwork != null) {
            val req = Glide.with(context).load(artwork)
            if (artwork is String) {
                // The listener is attached only for string URLs containing S0. Glide then loads
                // into the cover view in every non-null case.
                if (artwork.contains(YoutubeConfig.configS0, false)) {
                    req.listener(
                        ImageLoadListener(artwork, coverArtViewHolder)
                    )
                }
            }
            req.into(coverArtViewHolder.coverArt)
        }
    }

    /** [text] with every [oldValue] replaced by [newValue]. */
    private fun replaceText(text: String, oldValue: String, newValue: String, ignoreCase: Boolean): String =
        text.replace(oldValue, newValue, ignoreCase)
}
