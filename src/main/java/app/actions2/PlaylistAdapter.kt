package app.actions2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class PlaylistAdapter(
    private val context: Context,
    source: Playlist
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val playlist: Playlist = Playlist()
    private val inflater: LayoutInflater

    init {
        this.playlist.tracks.addAll(source.tracks)
        val service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        this.inflater = service as LayoutInflater
    }

    fun getItem(position: Int): Track? {
        val list = (playlist)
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
        coverArtViewHolder.itemView.setTag(position)

        if (Options.playlistPosition < 0) {
            return
        }

        var coverArtUrl = playlist.tracks[position].getCoverArt()

        if (!ug.l_2.l0(coverArtUrl)) {
            if (!ug.l_2.l0(coverArtUrl) && ug.l_2.Z(coverArtUrl, "1.200.jpg", false)) {
                coverArtUrl = ug.l_2.v0(coverArtUrl, "1.200.jpg", "1.400.jpg", false)
            }
            coverArtUrl = ug.l_2.v0(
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
        if ((track != null && track.isYouTube()) || (track != null && track.isLocalAudioFile())) {
            if (ug.l_2.Z(coverArtUrl, YoutubeConfig.getConfigQ0(), false)) {
                coverArtUrl = ug.l_2.v0(
                    coverArtUrl,
                    YoutubeConfig.getConfigQ0(),
                    YoutubeConfig.configS0,
                    false
                )
            }
            coverArtViewHolder.coverArt.setBackground(fallbackDrawable)
            yh.b_2.l0(coverArtViewHolder.coverArt, 1.5f)

            if (Options.pip) {
                if (PlaybackController.isStopRequested) {
                    yh.b_2.o0(coverArtViewHolder.coverArt, false)
                    yh.b_2.o0(coverArtViewHolder.coverArtHolder, false)
                    val mainActivity = BaseApplication.mainActivity
                    val container = if (mainActivity != null) mainActivity.cardContainer else null
                    if (container != null) {
                        container.setVisibility(View.VISIBLE)
                    }
                }
            }
            artwork = coverArtUrl
        } else {
            if (ug.l_2.D0(coverArtUrl, "content://", false)) {
                coverArtViewHolder.coverArt.setImageResource(android.R.color.transparent)
                yh.b_2.l0(coverArtViewHolder.coverArt, 1.0f)
                val mainActivity = BaseApplication.mainActivity
                if (mainActivity != null && !mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                    artwork = DeviceHelper.getContentArtwork(
                        mainActivity,
                        playlist.tracks[position].urlId,
                        coverArtUrl
                    )
                }
            }
        }

        if (artwork != null) {
            val req = yh.b_2.H(context, artwork)
            if (artwork is String) {
                if (ug.l_2.Z(artwork, YoutubeConfig.configS0, false)) {
                    req.J(
                        ImageLoadListener(artwork, coverArtViewHolder)
                    )
                }
            }
            req.into(coverArtViewHolder.coverArt)
        }
    }
}
