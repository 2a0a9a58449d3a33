package home

import app.alerts.ClickHandler
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import app.carousel.RestorableItemsAdapter
import com.bumptech.glide.b_2
import data.VideoIds
import imagecache.CacheStrategy
import app.media3.AppConfig
import app.media3.MediaItem2
import media3.isFragmentAlive
import media3.requestOptions
import media3.statusBarHeight

class PopularAdapter(items: MutableList<out Any>, view: RecyclerView, offset: Int) : RestorableItemsAdapter(items, view, offset) {
    lateinit var fragment: Fragment

    override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ctx = fragment.context
        val v = LayoutInflater.from(ctx).inflate(R.layout.home_popular_cell, parent, false)
        return PopularCellHolder(v)
    }

    /**
     * Images load only while the fragment is alive, but the title and click handler are always
     * bound.
     */
    override fun onBindViewHolder (holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder as PopularCellHolder
        val success = (items[position] as MediaItem2)
        var title = success.title

        if ( isFragmentAlive(fragment)) {
            var b = false
            // These two tags take a fixed image instead of the item's own image.
            if ( success.tags == "yt_new_music_of_today" || success.tags == "yt_trending_music") {
                b = true
            }

            val trackIcon = cell.icon
            val yttrack:String
            if ( b ) {
                if ( success.tags == "yt_new_music_of_today") {
                    var imageUrl = AppConfig.newMusicImageUrl
                    // URLs that still carry the old prefix are rewritten to the current one before
                    // loading.
                    if (imageUrl.startsWith(AppConfig.oldImagePrefix(), false)) {
                        imageUrl = imageUrl.replace(AppConfig.oldImagePrefix(), AppConfig.getImagePrefix(), false)
                    }
                    yttrack = imageUrl
                } else
                    yttrack = AppConfig.getVideoUrl(VideoIds.trending.random())

                val builder = b_2.h(fragment).n(yttrack).C(requestOptions).s(statusBarHeight.value).f()
                builder.h(R.drawable.art2).H(trackIcon)
            } else {
                val artworkUrl = success.image
                val builder = b_2.h(fragment).n(artworkUrl).C(requestOptions).g(CacheStrategy.DEFAULT).f()
                builder.F(b_2.b(fragment.context).d(fragment).l(R.drawable.art1).f().C(requestOptions)).H(trackIcon)
            }
        }

        // These tags replace the item title. Without a context the suffix is empty, giving
        // "TikTok: ".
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
         * Gives "Spotify: " followed by the localized top_hits string, or just "Spotify: " when
         * the context is null.
         */
        fun buildSpotifyTitle(context: Context?): String {
            return String.format("%s: %s", "Spotify", context?.getString(R.string.top_hits)?:"")
        }
    }
}
