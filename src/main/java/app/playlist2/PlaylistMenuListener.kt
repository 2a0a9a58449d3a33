/*
 * Turns choices from a playlist's popup menu into actions: playing the playlist, renaming or
 * deleting it through dialogs whose OK buttons hand off to the rename and delete listeners, and
 * exporting then sharing it. Share work runs in the owning fragment's lifecycle scope. The export
 * runs on the IO dispatcher, and the share call resumes on the scope's main dispatcher only after
 * it, so the export has finished before sharing starts.
 */
package app.playlist2

import android.content.Context
import android.view.MenuItem
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import app.alerts.DialogHelper
import app.feed2.PlaylistExportJob
import app.media3.MediaUtils
import app.playlist.Playlist
import app.search.SearchLauncher
import app.tasks.AlertDialogBuilder
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlaylistMenuListener(context: MainActivity, private val playlist: Playlist, val owner: PlaylistAdapter) : PopupMenu.OnMenuItemClickListener {

    /**
     * Kept as a plain Context and passed on to dialogs, export and sharing, so the listener keeps
     * the activity reachable for as long as the listener lives.
     */
    private val context: Context = context

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val ctx = context
        when (item.itemId) {
            R.id.plm_play_all -> {
                val activity = BaseApplication.mainActivity
                // Playing starts only while the main activity is present and neither destroyed nor
                // finishing.
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    SearchLauncher.open(playlist, true)
                }
            }
            R.id.plm_rename_playlist -> {
                val views = DialogHelper.createAutoCompleteInput(ctx)
                val input = views.first as EditText
                val layout = views.second as FrameLayout
                input.setText(playlist.displayTitle)
                // OK hands the input field itself to the rename listener, which reads its text
                // only when the button is pressed.
                AlertDialogBuilder(ctx, DialogHelper.DIALOG_THEME)
                    .setTitle(R.string.rename)
                    .setView(layout)
                    .setPositiveButton(
                        R.string.ok,
                        PlaylistRenameListener(input, ctx, owner, playlist)
                    )
                    .show()
            }
            R.id.plm_delete_playlist -> {
                AlertDialogBuilder(ctx, DialogHelper.DIALOG_THEME)
                    .setMessage(R.string.delete_playlist_prompt)
                    .setPositiveButton(
                        R.string.ok,
                        PlaylistDeleteListener(
                            owner,
                            ctx,
                            playlist,
                            0
                        )
                    )
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }

            R.id.plm_delete_duplicates -> {
                AlertDialogBuilder(ctx, DialogHelper.DIALOG_THEME)
                    .setMessage(R.string.delete_duplicates_prompt)
                    .setPositiveButton(
                        R.string.ok,
                        PlaylistDeleteListener(
                            owner,
                            ctx,
                            playlist,
                            1
                        )
                    )
                    .setNegativeButton(R.string.cancel, null).show()
            }

            R.id.plm_share -> {
                owner.fragment.lifecycleScope.launch {
                    // The prefix and flag given to the export must match the title and flag given
                    // to shareFile, because the shared title is built separately from the same
                    // search title.
                    withContext(Dispatchers.IO) { PlaylistExportJob(ctx, playlist, "", true) }
                    val title = playlist.getSearchTitle()
                    MediaUtils.shareFile(ctx, title, true)
                }
            }

            R.id.plm_share_atlt -> {
                owner.fragment.lifecycleScope.launch {
                    withContext(Dispatchers.IO) { PlaylistExportJob(ctx, playlist, "", false) }
                    val title = playlist.getSearchTitle()
                    MediaUtils.shareFile(ctx, title, false)
                }
            }

            R.id.plm_share_replace -> {
                owner.fragment.lifecycleScope.launch {
                    withContext(Dispatchers.IO) { PlaylistExportJob(ctx, playlist, "r_", true) }
                    // With a search title of Rock, the export gets prefix r_ and shareFile is
                    // given r_Rock.
                    val title = "r_" + playlist.getSearchTitle()
                    MediaUtils.shareFile(ctx, title, true)
                }
            }
        }
        // Every item, including ids not listed here, is reported as handled.
        return true
    }
}
