package app.actions2

import androidx.lifecycle.lifecycleScope
import app.dialogs.PlaylistAddRequest
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/**
 * The add-to-playlist dialog's selection callback for [track]: each [PlaylistAddRequest] it is
 * handed (a picked playlist, or a new playlist's name) runs [AddToPlaylistAction] in the
 * activity's lifecycle scope. [completion] is unused.
 */
class RefreshMediaJob(
    private val activity: MainActivity,
    private val track: Track,
    completion: Continuation<*>?
) : (Any?, Any?) -> Any? {
    override fun invoke(request: Any?, unused: Any?): Any? {
        if (request !is PlaylistAddRequest) return null
        return activity.lifecycleScope.launch { AddToPlaylistAction(activity, track)(request) }
    }
}
