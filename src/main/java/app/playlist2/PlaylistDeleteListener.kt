/*
 * Handles the OK button of the playlist confirmation dialogs: kind 0 deletes the playlist and kind
 * 1 removes its duplicate tracks. Each runs in the fragment's lifecycle scope, so it is cancelled
 * with that lifecycle. It writes on the database executor, then reloads the adapter's playlists
 * and closes the dialog.
 */
package app.playlist2

import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.alerts.DialogHelper
import app.database.DeletePlaylistTask
import app.database.RemoveDuplicatePlaylistTracksTask
import app.playlist.Playlist
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlaylistDeleteListener(
    private val owner: PlaylistAdapter,
    private val context: Context,
    private val playlist: Playlist,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface,
        i: Int
    ) {
        when (kind) {
            0 -> {
                owner.fragment.lifecycleScope.launch(Dispatchers.IO) {
                    val id = playlist.id
                    // The write finishes before PlaylistLoader starts, so the reload reads the
                    // state after the delete.
                    withContext(DbExecutors.executor) { WriteBlock(context, DeletePlaylistTask(id)) }
                    // The pending map is replaced with an empty one only on delete; the duplicates
                    // branch leaves it as it is.
                    BaseApplication.pendingMap = HashMap()
                    withContext(Dispatchers.IO, PlaylistLoader(owner))
                    di.dismiss()
                    DialogHelper.postToastMessage(context, context.getString(R.string.playlist_deleted))
                }
            }

            else -> {
                owner.fragment.lifecycleScope.launch(Dispatchers.IO) {
                    val id = playlist.id
                    withContext(DbExecutors.executor) { WriteBlock(context, RemoveDuplicatePlaylistTracksTask(id)) }
                    withContext(Dispatchers.IO, PlaylistLoader(owner))
                    di.dismiss()
                }
            }
        }
    }
}
