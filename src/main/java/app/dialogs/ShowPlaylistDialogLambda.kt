package app.dialogs

import app.common.AppUtils
import com.at.MainActivity
import androidx.lifecycle.LifecycleCoroutineScope
import app.alerts.DialogHelper
import atradio.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

internal class ShowPlaylistDialogLambda(private val dialog: AddToPlaylistDialog, private val activity: MainActivity) {
    /**
     * Opens the new-playlist dialog in the owning dialog's scope, passing its selectionCallback
     * through.
     */
    suspend operator fun invoke() {
        AppUtils.showNewPlaylistDialog(dialog.lifecycleScope, activity, dialog.selectionCallback)
    }
}

/**
 * The work of [ShowPlaylistDialogLambda] as a coroutine body for launch; [completion] is unused
 * (the coroutine has none yet when the block is made).
 */
internal fun ShowPlaylistDialogLambda(dialog: AddToPlaylistDialog, activity: MainActivity, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { ShowPlaylistDialogLambda(dialog, activity).invoke() }

/**
 * Asks for the name of a new playlist. OK with a name of 1 to 50 characters hands it to
 * [onCreate] in [scope] as a PlaylistAddRequest with no playlist or item id; nothing happens when
 * the activity is going away.
 */
fun AppUtils.showNewPlaylistDialog(scope: LifecycleCoroutineScope, activity: MainActivity, onCreate: ((Any?, Any?) -> Any?)?) {
    if (activity.isDestroyed || activity.isFinishing) return
    DialogHelper.showInputDialog(activity, R.string.playlists, R.string.ok, { name ->
        scope.launch { onCreate?.invoke(PlaylistAddRequest("", name.trim(), -1, -1), null) }
    }, 1, "", 1, 50)
}
