/*
 * Adapter with exactly one item of view type 4. It inflates the popular header layout and hands
 * that view to PopularHeaderHolder together with this adapter. Binding does no further work.
 */
package home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class PopularHeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount (): Int {
        return 1
    }

    override fun getItemViewType (position: Int): Int {
        return 4
    }

    override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PopularHeaderHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.home_popular_header_cell, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast only checks the holder type, and a different holder throws ClassCastException.
        holder as PopularHeaderHolder
    }
}
