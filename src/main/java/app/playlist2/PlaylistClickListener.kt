/*
 * Opens the playlist popup menu anchored at the clicked view. Both kinds take the same path, and
 * nothing happens while the main activity or the view is null.
 */
package app.playlist2

import android.view.View
import app.playlist.Playlist
import com.at.BaseApplication

internal class PlaylistClickListener(
    private val owner: PlaylistAdapter,
    private val playlist: Playlist,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // The activity is read from BaseApplication at click time rather than held by the
                // listener.
                val activity = BaseApplication.mainActivity
                if (activity != null && view != null) {
                    owner.showPlaylistMenu(activity, view, playlist)
                }
            }

            else -> {
                val activity = BaseApplication.mainActivity
                if (activity != null && view != null) {
                    owner.showPlaylistMenu(activity, view, playlist)
                }
            }
        }
    }
}
