package app.browse

import android.widget.PopupMenu
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.actions2.PlaybackController
import app.actions2.TrackingHelper
import app.alerts.DialogHelper
import app.database.AddTracksByFilePrefixTask
import app.database.AddTracksByPathPrefix
import app.database.FileNamePrefixTracksQuery
import app.dialogs.PlaylistAddRequest
import app.playlist.Playlist
import atradio.app.R
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds the files under path to the playlist last added to (Options.lastModifiedPlaylistId).
 */
class LoadLastPlaylistLambda(val owner: FolderTabAdapter, val path: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = owner.fragment.context ?: return
        val playlistId = Options.lastModifiedPlaylistId
        withContext(DbExecutors.executor) {
            WriteBlock(context) { db -> AddTracksByPathPrefix(playlistId, path)(db) }
        }
    }
}

/**
 * Appends the files under path to the play queue; a toast tells when tracks were added.
 */
class LoadPlaylistLambda(val owner: FolderTabAdapter, val path: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = owner.fragment.context ?: return
        val playlist = Playlist()
        withContext(DbExecutors.executor) {
            DatabaseReadAction(context) { db -> FileNamePrefixTracksQuery(playlist, path)(db) }
        }
        withContext(Dispatchers.Main) {
            if (PlaybackController.appendTracks(playlist.tracks)) {
                DialogHelper.postToastWithStyle(
                    context,
                    Toast.LENGTH_SHORT,
                    String.format(context.getString(R.string.added_to), context.getString(R.string.queue)),
                )
                TrackingHelper.showMainMessage()
            }
        }
    }
}

/**
 * Finishes the menu of an entry with no extension (only "ignore" is left visible): hooks up the
 * track actions and shows it, on the main thread.
 */
class MenuSetupLambda(val owner: FolderTabAdapter, val position: Int, val menu: PopupMenu) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            menu.setOnMenuItemClickListener(
                TrackMenuItemClickListener(owner, position, Options.lastModifiedPlaylistName)
            )
            menu.show()
        }
    }
}

/**
 * The choice made in the add-to-playlist dialog for the files under path: a new playlist with
 * the given name is made of them, or they are added to the chosen one, which becomes the last
 * modified playlist.
 */
fun addTracksLambda(adapter: FolderTabAdapter, index: Int, path: String): (Any?, Any?) -> Any? = { value, _ ->
    val request = value as PlaylistAddRequest
    val context = adapter.context
    if (context != null) {
        if (request.addedToNewPlaylistWithName.isNotEmpty()) {
            val name = request.addedToNewPlaylistWithName
            adapter.fragment.lifecycleScope.launch(Dispatchers.IO) {
                withContext(DbExecutors.executor) {
                    WriteBlock(context) { db -> AddTracksByFilePrefixTask(name, "", path).execute(db) }
                }
            }
            adapter.showAddedToast(name)
        } else if (request.playlistId != -1L) {
            val playlistId = request.playlistId
            adapter.fragment.lifecycleScope.launch(Dispatchers.IO) {
                withContext(DbExecutors.executor) {
                    WriteBlock(context) { db -> AddTracksByPathPrefix(playlistId, path)(db) }
                }
            }
            adapter.showAddedToast(request.playlistTitle)
            Options.lastModifiedPlaylistId = playlistId
            Options.lastModifiedPlaylistName = request.playlistTitle
        }
    }
    Unit
}
