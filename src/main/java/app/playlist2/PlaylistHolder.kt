package app.playlist2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A row for a user playlist (type 0); its drag handle reorders the list.
 */
class PlaylistHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var title: TextView
    lateinit var length: TextView
    lateinit var thumbnail: ImageView
    lateinit var more: View
}
