/*
 * Receives the loaded playlists. An empty list shows a long error toast. Otherwise the list is
 * cast to playlist/track pairs, and LoadPlaylistsCoroutine runs on the activity's lifecycle scope,
 * which ends it with the activity.
 */
package app.actions2

import androidx.lifecycle.lifecycleScope
import app.playlist.Playlist
import app.track.Track
import kotlinx.coroutines.launch
import android.widget.Toast
import app.alerts.DialogHelper
import atradio.app.R
import com.at.MainActivity
import java.util.ArrayList

class PlaylistsLoadedCallback(private val activity: MainActivity) : (ArrayList<*>) -> Unit {
    override fun invoke(listResult: ArrayList<*>) {
        if (listResult.isEmpty()) {
            DialogHelper.postToastRes(activity, R.string.error_loading_playlists, Toast.LENGTH_LONG)
        } else {
            activity.lifecycleScope.launch {
                @Suppress("UNCHECKED_CAST")
                LoadPlaylistsCoroutine(activity, listResult as ArrayList<Pair<Playlist?, ArrayList<Track>>>).run()
            }
        }
    }
}
