/*
 * Acts on the add-to-playlist dialog's choice: a new name starts RenameItemJob, otherwise a real
 * id starts MetadataUpdateJob and is stored in Options. Both are launched on IO in the fragment's
 * lifecycle scope, and the toast does not wait for them.
 */
package app.library

import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import app.dialogs.PlaylistAddRequest
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers

suspend fun PlaylistSaveJob(
    value: PlaylistAddRequest,
    adapter: OfflinePageAdapter,
    position: Int
) {
    // A non-empty name means the user created a new playlist
    if (value.addedToNewPlaylistWithName.isNotEmpty()) {
        val name = value.addedToNewPlaylistWithName
        adapter.fragment.lifecycleScope.launch(Dispatchers.IO) {
            RenameItemJob(adapter, name, position)
        }
        adapter.showAddedToast(name)
    } else {
        val playlistId = value.playlistId
        // An empty name with id -1 saves nothing and shows no toast.
        if (playlistId != -1L) {
            val context = adapter.context
            adapter.fragment.lifecycleScope.launch(Dispatchers.IO) {
                MetadataUpdateJob(context, playlistId, adapter, position)
            }
            val title = value.playlistTitle
            adapter.showAddedToast(title)
            Options.lastModifiedPlaylistId = playlistId
            Options.lastModifiedPlaylistName = title
        }
    }
}
