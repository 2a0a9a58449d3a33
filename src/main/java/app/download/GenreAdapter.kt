/*
 * Binds GenreItem rows into genre cells, giving each row a cleaned title and an artwork image
 * chosen by the item's channel type. fragment and items are lateinit and must be set before the
 * RecyclerView asks for a count or binds a row, as DownloadFragment does when it builds the
 * adapter. Images are requested through Glide bound to the fragment, and only while MediaUtils
 * reports the fragment alive.
 */
package app.download

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.artwork.HomeFragment
import app.media3.ImageStyles
import app.media3.MediaTextUtils
import app.media3.YoutubeConfig
import app.media3.AppConfig
import app.media3.MediaUtils
import app.util.Placeholders
import atradio.app.R
import com.bumptech.glide.Glide

class GenreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var fragment: Fragment
    lateinit var items: List<GenreItem>

    /**
     * Every genre row reports type -1, so one GenreViewHolder layout serves them all.
     */
    override fun getItemViewType(i1: Int): Int {
        items[i1]
        return -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i1: Int) {
        if (holder is GenreViewHolder) {
            val name: String = MediaTextUtils.stripDiscNumber(items[i1].name ?: "")
            val pictureUrl: String =
                items[i1].artworkPath.let { if (!it.startsWith("https")) "file://$it" else it }

            holder.titleView?.text = name

            if (MediaUtils.isFragmentAlive(fragment))
                // "trending_by_country" and "top_by_country" load a playlist items URL with a
                // random placeholder from their own set, and "main_playlist" loads the home header
                // image. Any other type, including the empty one from a null category, loads
                // pictureUrl.
                when (items[i1].channelType) {
                    "trending_by_country" -> {
                        val url = AppConfig.getPlaylistItemsUrl(YoutubeConfig.trendingPlaylist())
                        holder.imageView?.let {
                            Glide.with(fragment).load(url).apply(ImageStyles.artworkStyle).dontAnimate().placeholder(
                                Placeholders.trending.random()
                            ).into(it)
                        }
                    }

                    "top_by_country" -> {
                        val url = AppConfig.getPlaylistItemsUrl(YoutubeConfig.topPlaylist())
                        holder.imageView?.let {
                            Glide.with(fragment).load(url).apply(ImageStyles.artworkStyle).dontAnimate().placeholder(
                                Placeholders.top.random()
                            ).into(it)
                        }
                    }

                    "main_playlist" -> {
                        holder.imageView?.let {
                            Glide.with(fragment).load(HomeFragment.headerImageUrl).centerCrop().dontAnimate()
                                .into(it)
                        }
                    }

                    else -> {
                        holder.imageView?.let {
                            Glide.with(fragment)
                                .load(pictureUrl).centerCrop().dontAnimate().into(it)
                        }
                    }
                }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, i1: Int): RecyclerView.ViewHolder {
        return GenreViewHolder(
            this, LayoutInflater.from(parent.context).inflate(
                R.layout.genre_cell, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
