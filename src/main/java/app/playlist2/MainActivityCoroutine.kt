/*
 * Runs as a coroutine body and opens the new-playlist dialog through AppUtils, passing a
 * PlaylistEventJob for the same activity.
 */
package app.playlist2

import androidx.lifecycle.LifecycleCoroutineScope
import app.common.AppUtils
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

class MainActivityCoroutine(val scope: LifecycleCoroutineScope, val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        AppUtils.showNewPlaylistDialog(
            scope,
            activity,
            PlaylistEventJob(activity)
        )
    }
}
