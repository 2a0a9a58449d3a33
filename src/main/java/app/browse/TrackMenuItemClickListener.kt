/*
 * Runs the action picked from a browser row's popup menu, using the position and last-playlist
 * name captured when the menu was built. Play and download work in any mode. The
 * add-to-last-playlist, add-to-playlist, queue and play-next actions are launched on the IO
 * dispatcher in the fragment's lifecycle scope. Ringtone, cut, alarm, delete and share act only in
 * mode 0, passing a track built from the entry to the main activity or the media helpers.
 */
package app.browse

import android.app.Activity
import android.view.MenuItem
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import app.audio.util.AppUtil
import app.common.AppUtils
import app.lambdas.SwitchLambda
import app.media3.MediaUtils
import app.media3.PermissionHelper
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TrackMenuItemClickListener(
    val owner: BrowserViewModel,
    val position: Int,
    val lastPlaylistName: String,
) : PopupMenu.OnMenuItemClickListener {
    /**
     * Every path returns true, so the click always counts as handled, even when nothing is done.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val position: Int = this.position
        val browserViewModel: BrowserViewModel = this.owner
        val lastPlaylistName: String = this.lastPlaylistName
        val items: ArrayList<BrowserItem> = browserViewModel.items
        // The position was captured when the menu opened; if the list has since shrunk or emptied,
        // the click does nothing.
        if (!items.isEmpty() && position >= 0 && position < items.size) {
            val selectedPath: String = items.get(position).path
            val itemId: Int = menuItem.getItemId()
            if (itemId == R.id.mnf_play) {
                browserViewModel.playFromFolder(0, selectedPath)
                return true
            }
            if (itemId == R.id.mnf_download) {
                val item: BrowserItem = items.get(position)
                val activity: Activity? = BaseApplication.mainActivity
                // Download starts only through a storage-permission request on a live main
                // activity; a missing or closing activity skips it silently.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    PermissionHelper.requestStoragePermission(
                        activity,
                        SwitchLambda(17, browserViewModel, item),
                    )
                }
                return true
            }
            val fragment = browserViewModel.fragment
            if (itemId == R.id.mnf_add_to_last_playlist) {
                fragment.lifecycleScope.launch(
                    Dispatchers.IO,
                    block = LoadLastPlaylistLambda(browserViewModel, selectedPath)
                )
                // The toast is shown as soon as the job is launched, without waiting for the load
                // to finish.
                browserViewModel.showAddedToast(lastPlaylistName)
                return true
            }
            if (itemId == R.id.mnf_add_to_playlist) {
                val lifecycleScope = fragment.lifecycleScope
                // FolderScanTask receives the same lifecycle scope, together with the position and
                // the selected path.
                lifecycleScope.launch(
                    Dispatchers.IO,
                    block = { FolderScanTask(browserViewModel, lifecycleScope, position, selectedPath) }
                )
                return true
            }
            if (itemId == R.id.mnf_add_to_queue) {
                fragment.lifecycleScope.launch(
                    Dispatchers.IO,
                    block = LoadPlaylistLambda(browserViewModel, selectedPath)
                )
                return true
            }
            if (itemId == R.id.mnf_play_next) {
                fragment.lifecycleScope.launch(
                    Dispatchers.IO,
                    block = { LoadFolderAction(browserViewModel, selectedPath) }
                )
                return true
            }
            // In any mode other than 0, the actions below consume the click without doing
            // anything.
            val mode: Int = browserViewModel.mode
            if (itemId == R.id.mnf_set_as_ringtone) {
                if (mode == 0) {
                    val mainActivity: MainActivity? = BaseApplication.mainActivity
                    // The main activity must exist and not be finishing or destroyed; otherwise
                    // the request is dropped.
                    if (mainActivity != null && !mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                        mainActivity.setAsRingtone(AppUtils.fromBrowserItem(items.get(position)))
                    }
                }
                return true
            }
            if (itemId == R.id.mnf_cut_ringtone) {
                if (mode == 0) {
                    val mainActivity: MainActivity? = BaseApplication.mainActivity
                    if (mainActivity != null && !mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                        mainActivity.openTrackEditor(AppUtils.fromBrowserItem(items.get(position)))
                    }
                }
                return true
            }
            if (itemId == R.id.mnf_set_as_alarm) {
                if (mode == 0) {
                    val mainActivity: MainActivity? = BaseApplication.mainActivity
                    if (mainActivity != null && !mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                        mainActivity.showSetAlarmDialog(AppUtils.fromBrowserItem(items.get(position)))
                    }
                }
                return true
            }
            if (itemId == R.id.mnf_delete) {
                if (mode == 0) {
                    // The track to delete is built from the entry; the browser's list itself is
                    // not changed in this method.
                    MediaUtils.deleteTrack(AppUtils.fromBrowserItem(items.get(position)))
                }
                return true
            }
            // Share in any other mode falls through to the final return.
            if (itemId == R.id.mnf_share && mode == 0) {
                AppUtil.shareTrack(AppUtils.fromBrowserItem(items.get(position)))
            }
        }
        return true
    }
}
