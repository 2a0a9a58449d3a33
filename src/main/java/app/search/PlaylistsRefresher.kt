/*
 * Shows the add-to-playlist dialog for the given playlists over the main activity. Its callback
 * launches in the fragment's lifecycle scope and hands the result to a new PlaylistOpener.
 */
package app.search

import android.content.Context
import androidx.lifecycle.lifecycleScope
import app.database.TrackItem
import app.dialogs.AddToPlaylistDialog
import app.dialogs.PlaylistAddRequest
import kotlinx.coroutines.launch
import app.util.ResultUtils
import com.at.BaseApplication

class PlaylistsRefresher(
    private val fragment: ListFragment,
    private val playlists: java.util.ArrayList<TrackItem>,
    private val context: Context,
) {
    fun run() {
        // The cast throws if the dialog reports a result that is not a PlaylistAddRequest.
        ResultUtils.showDialog(
            AddToPlaylistDialog(fragment.lifecycleScope, playlists, { r, _ -> fragment.lifecycleScope.launch { PlaylistOpener(context, fragment)(r as PlaylistAddRequest) } }),
            BaseApplication.mainActivity,
            "",
        )
    }
}
