/*
 * Binds feed entries into carousel cells by loading each entry's image with Glide into the cell
 * icon and setting its title and click handler. Binding is skipped when no context is set or the
 * context's Activity is finishing or destroyed. The context must be assigned after construction,
 * as CarouselAdapter does.
 */
package app.feed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import atradio.app.R

import app.carousel.RestorableItemsAdapter

import com.bumptech.glide.Glide

import app.media3.MediaItem2 as FeedItem
import common.ImageRequests

import com.bumptech.glide.load.engine.DiskCacheStrategy

import app.alerts.ClickHandler

class FeedAdapter(items: MutableList<out Any>, recyclerView: RecyclerView, deleteTextId: Int)
    : RestorableItemsAdapter(items, recyclerView, deleteTextId) {
    /**
     * Stays null until the owner sets it; while it is null, onBindViewHolder binds nothing.
     */
    var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_feeds_cell, parent, false)
        return FeedViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as FeedViewHolder
        // Copied into a local val because a mutable property cannot be smart-cast; the checks
        // below and Glide.with need the non-null, narrowed value.
        val _context = context
        // Skip binding while the hosting activity is going away
        if(_context == null || _context is Activity && (_context.isDestroyed || _context.isFinishing)
                || _context !is Activity && _context is ContextWrapper && _context.baseContext is
                Activity && ((_context.baseContext as Activity).isDestroyed ||
                        (_context.baseContext as Activity).isFinishing))
            return
        // Each item is expected to be a FeedItem; the cast throws ClassCastException otherwise.
        val item = items[position] as FeedItem
        val builder = Glide.with(_context).load(item.image)
        // The drawable art1, center-cropped with the same options, is the thumbnail request, so it
        // shows until the full image from item.image arrives.
        builder.apply(ImageRequests.requestOptions()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()
            .thumbnail(Glide.with(_context).load(R.drawable.art1).centerCrop()
            .apply(ImageRequests.requestOptions())).into(viewHolder.icon)
        viewHolder.title.text = item.title
        viewHolder.view.setOnClickListener(ClickHandler(6, this, viewHolder))
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
