/*
 * Sets up a vertical list of horizontal carousels: each bound cell gets a horizontal RecyclerView
 * whose items come from FeedsLoader.load through loadItems and are shown by a FeedAdapter. Once a
 * cell's adapter is attached, autoScroll moves that carousel five items forward every 15 seconds.
 * It keeps doing so while the adapter has items and the fragment still has a view. All steps run
 * through the shared handler, and each RecyclerView has at most one pending step.
 */
package app.feed

import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import atradio.app.R

import app.carousel.LazyFragmentAdapter
import app.carousel.ItemsViewHolder

class CarouselAdapter(fragment: Fragment, val handler: Handler)
    : LazyFragmentAdapter(3, fragment) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_cell, parent,
                false)
        return ItemsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ItemsViewHolder
        // A fresh horizontal layout manager is made on every bind, so a reused holder never keeps
        // the scroll state of the layout manager it had before.
        val layoutManager = LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false)
        viewHolder.recyclerView.layoutManager = layoutManager
        // The FeedsLoader is given this adapter so load() can read the fragment's context; the
        // lambda gets the loaded list and builds the inner adapter from a mutable copy.
        loadItems(FeedsLoader(this)::load,
                {
                    val adapter = FeedAdapter(it.toMutableList(), viewHolder.recyclerView,
                            R.string.removed_song_title)
                    adapter.context = fragment.context
                    viewHolder.recyclerView.adapter = adapter
                    // Auto-scroll starts only when isRecreated is false on the new adapter.
                    if(!adapter.isRecreated)
                        autoScroll(adapter, viewHolder.recyclerView)
                })
    }

    // Scrolls the carousel forward and schedules the next step
    fun autoScroll(itemsAdapter: FeedAdapter, recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Targets five positions past the first visible one, e.g. from item 2 it scrolls toward
        // item 7.
        recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 5)
        // The loop continues only while the adapter has items and the fragment has a view;
        // otherwise no further step is posted.
        val runnable = Runnable {
            if (itemsAdapter.itemCount > 0 && fragment.view != null) {
                autoScroll(itemsAdapter, recyclerView)
            }
        }
        // The RecyclerView is the message token, so this clears any step already queued for the
        // same RecyclerView before queuing the next one.
        handler.removeCallbacksAndMessages(recyclerView)
        // Uses uptime, as postAtTime requires, so the 15000 ms delay is measured from now.
        handler.postAtTime(runnable, recyclerView, SystemClock.uptimeMillis() + 15000)
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
