/*
 * Puts freshly loaded playlists into the fragment's adapter and redraws every row, unless the main
 * activity is missing, finishing or destroyed.
 */
package app.playlist2

import app.playlist.Playlist
import com.at.BaseApplication

class PlaylistListUpdater(private val fragment: PlaylistFragment, private val playlists: ArrayList<Playlist>) {
    fun update() {
        BaseApplication.mainActivity?.let { activity ->
            if (!activity.isDestroyed && !activity.isFinishing) {
                // A new list is used so that drag swaps change the adapter's own list and not the
                // loader's.
                fragment.playlistAdapter.playlists = ArrayList()
                fragment.playlistAdapter.playlists.addAll(playlists)
                fragment.playlistAdapter.updatePlaylists(playlists)
                fragment.playlistAdapter.notifyDataSetChanged()
            }
        }
    }
}
