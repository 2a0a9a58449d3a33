/*
 * Applies a rename from the rename dialog. Names of up to 50 characters are written to the
 * database and the adapter's playlists are reloaded, while longer names only show a toast and
 * change nothing.
 */
package app.playlist2

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.alerts.DialogHelper
import app.database.RenamePlaylistTask
import app.playlist.Playlist
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PlaylistRenameListener(
    private val nameInput: EditText,
    private val context: Context,
    private val owner: PlaylistAdapter,
    private val playlist: Playlist,
) : DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface,
        i: Int,
    ) {
        val name = nameInput.text.toString()
        // String length counts UTF-16 chars, so 50 passes and 51 is rejected; only length is
        // checked, so an empty name goes on to the write.
        if (name.length > 50) {
            DialogHelper.postToastWithStyle(context, Toast.LENGTH_LONG, context.getString(R.string.playlist_name_too_long))
        } else {
            owner.fragment.lifecycleScope.launch(Dispatchers.IO) {
                val id = playlist.id
                withContext(DbExecutors.executor) { WriteBlock(context, RenamePlaylistTask(id, name)) }
                withContext(Dispatchers.IO, PlaylistLoader(owner))
            }
        }
    }
}
