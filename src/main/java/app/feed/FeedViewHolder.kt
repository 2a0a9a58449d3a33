/*
 * Holds the root view, icon and title of a feed cell so FeedAdapter can bind them without repeated
 * lookups.
 */
package app.feed

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import atradio.app.R

class FeedViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val icon: AppCompatImageView = view.findViewById(R.id.tfi_icon)
    val title: TextView = view.findViewById(R.id.tfi_name)
}
