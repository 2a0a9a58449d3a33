package app.playlist2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row 0 of the playlists list: the new-playlist, import and search buttons.
 */
class TopControlsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var enabled = false
    lateinit var newPlaylist: View
    lateinit var importYt: View
    lateinit var search: View
}
