/*
 * Binds popular tiles from a list of MediaItem2 entries. Two YouTube tags get fixed or randomly
 * chosen artwork, while other items load their own image with a placeholder thumbnail. Spotify and
 * TikTok tags get built titles. Each bind attaches a ClickHandler that holds this adapter and the
 * cell.
 */
package home

import app.alerts.ClickHandler
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import app.carousel.RestorableItemsAdapter
import com.bumptech.glide.Glide
import data.VideoIds
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.media3.AppConfig
import app.media3.MediaItem2
import app.media3.MediaUtils.isFragmentAlive
import app.media3.imageRequestOptions as requestOptions
import app.media3.ImageStyles

class PopularAdapter(items: MutableList<out Any>, view: RecyclerView, offset: Int) : RestorableItemsAdapter(items, view, offset) {
    /**
     * Must be assigned before any view holder is created or bound, or accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: Fragment

    override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ctx = fragment.context
        val v = LayoutInflater.from(ctx).inflate(R.layout.home_popular_cell, parent, false)
        return PopularCellHolder(v)
    }

    override fun onBindViewHolder (holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder as PopularCellHolder
        // Every item is cast to MediaItem2, and an item of another type throws ClassCastException.
        val success = (items[position] as MediaItem2)
        var title = success.title

        // Images load only while the fragment is alive, but the title and click handler are still
        // set on every bind.
        if ( isFragmentAlive(fragment)) {
            var b = false
            if ( success.tags == "yt_new_music_of_today" || success.tags == "yt_trending_music") {
                b = true
            }

            val trackIcon = cell.icon
            val yttrack:String
            if ( b ) {
                if ( success.tags == "yt_new_music_of_today") {
                    var imageUrl = AppConfig.newMusicImageUrl
                    // The prefix match is case sensitive, and only the old prefix is swapped for
                    // the current one.
                    if (imageUrl.startsWith(AppConfig.oldImagePrefix(), false)) {
                        imageUrl = imageUrl.replace(AppConfig.oldImagePrefix(), AppConfig.getImagePrefix(), false)
                    }
                    yttrack = imageUrl
                } else
                    yttrack = AppConfig.getVideoUrl(VideoIds.trending.random())

                val builder = Glide.with(fragment).load(yttrack).apply(requestOptions).apply(ImageStyles.artworkStyle).dontAnimate()
                builder.placeholder(R.drawable.art2).into(trackIcon)
            } else {
                val artworkUrl = success.image
                val builder = Glide.with(fragment).load(artworkUrl).apply(requestOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()
                // The art1 drawable serves as the thumbnail while the item's own artwork loads.
                builder.thumbnail(Glide.with(fragment).load(R.drawable.art1).centerCrop().apply(requestOptions)).into(trackIcon)
            }
        }

        // These tags replace the item's title. For example, tiktok_top becomes "TikTok: " followed
        // by the top_c_hits string.
        if ( success.tags == "spotify_top") {
            title = buildSpotifyTitle(fragment.context)
        } else if (success.tags == "tiktok_top") {
            val context = fragment.context
            title = String.format("%s: %s", "TikTok", context?.getString(R.string.top_c_hits)?:"")
        }
        cell.title.setText(title)

        val handler = ClickHandler(8, this, cell)
        cell.view.setOnClickListener(handler)
    }

    companion object {
        const val INITIAL = 0

        /**
         * With a null context the result is "Spotify: " with empty text after it.
         */
        fun buildSpotifyTitle(context: Context?): String {
            return String.format("%s: %s", "Spotify", context?.getString(R.string.top_hits)?:"")
        }
    }
}
