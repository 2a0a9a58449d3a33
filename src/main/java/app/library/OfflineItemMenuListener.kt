package app.library

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.utils.MultiTypeWrapper

/**
 * Handles the overflow menu of the offline page entry at [position] of [adapter];
 * [lastPlaylistName] is the playlist the add-to-last-playlist entry names. The actions are
 * those of MultiTypeWrapper kind 3.
 */
class OfflineItemMenuListener(
    @JvmField val position: Int,
    @JvmField val adapter: OfflinePageAdapter,
    @JvmField val lastPlaylistName: String
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean = MultiTypeWrapper(this, 3).i(null, item)
}
