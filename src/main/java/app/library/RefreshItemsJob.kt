/*
 * Shows an AddToPlaylistDialog for the given tracks, whose result callback launches
 * PlaylistSaveJob in the same scope for the remembered adapter position.
 */
package app.library

import androidx.lifecycle.LifecycleCoroutineScope
import app.dialogs.AddToPlaylistDialog
import app.dialogs.PlaylistAddRequest
import kotlinx.coroutines.launch
import app.database.TrackItem
import app.util.ResultUtils
import com.at.BaseApplication

fun RefreshItemsJob(
    scope: LifecycleCoroutineScope,
    items: ArrayList<TrackItem>,
    adapter: OfflinePageAdapter,
    position: Int
) {
    val dialog = AddToPlaylistDialog(
        scope,
        items,
        { value, _ -> scope.launch { PlaylistSaveJob(value as PlaylistAddRequest, adapter, position) } }
    )
    ResultUtils.showDialog(dialog, BaseApplication.mainActivity, "")
}
