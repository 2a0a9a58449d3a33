package app.browse

import com.at.BaseApplication
import androidx.lifecycle.LifecycleCoroutineScope
import kotlin.jvm.internal.Ref
import app.database.TrackItem
import app.dialogs.AddToPlaylistDialog
import app.util.ResultUtils

suspend fun FolderAddTask(
    scope: LifecycleCoroutineScope,
    resultHolder: Ref.ObjectRef<*>,
    adapter: FolderTabAdapter,
    index: Int,
    path: String
) {
    // Unchecked cast: the caller must have stored an ArrayList of TrackItem in the holder.
    val tracks = resultHolder.element as ArrayList<TrackItem>

    val lambda = addTracksLambda(adapter, index, path)
    val dialog = AddToPlaylistDialog(scope, tracks, lambda)

    // The dialog is shown on the main activity with an empty tag.
    ResultUtils.showDialog(dialog, BaseApplication.mainActivity, "")
}
