/*
 * A non-empty new-playlist name takes priority: the add runs on the IO dispatcher in the
 * fragment's lifecycle scope, and a toast names the new playlist. Otherwise a playlistId other
 * than -1 adds to that playlist the same way and records its id and title in Options; a result
 * with neither does nothing.
 */
package app.search

import android.content.Context
import androidx.lifecycle.lifecycleScope
import app.dialogs.PlaylistAddRequest
import app.playlist.PlaylistHelper
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the result of the add-to-playlist dialog.
 */
class PlaylistOpener(
    private val context: Context,
    private val fragment: ListFragment,
) {

    suspend operator fun invoke(result: PlaylistAddRequest) {
        if (result.addedToNewPlaylistWithName.isNotEmpty()) {
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                addToNewPlaylist(context, result.addedToNewPlaylistWithName, fragment)
            }
            // The toast is shown right after the launch, before the IO add has finished.
            PlaylistHelper.showAddedToast(result.addedToNewPlaylistWithName)
        } else if (result.playlistId != -1L) {
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                addToPlaylist(context, result.playlistId, fragment)
            }
            PlaylistHelper.showAddedToast(result.playlistTitle)
            Options.lastModifiedPlaylistId = result.playlistId
            Options.lastModifiedPlaylistName = result.playlistTitle
        }
    }
}
