package app.playlist2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A row for a built-in playlist (favorites, history, queue, bookmarks): a glowing icon instead of
 * a cover, and no drag handle.
 */
class GlowPlaylistHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var title: TextView
    lateinit var length: TextView
    lateinit var thumbnail: ImageView
    lateinit var more: View
}
