/*
 * Sets the toolbar title to the playlist's title, doing nothing when there is no main activity or
 * toolbar.
 */
package app.search

import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope
import app.playlist.Playlist

class SetToolbarTitleCoroutine(private val track: Playlist) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    val activity = BaseApplication.mainActivity
            if (activity != null) {
                    activity.toolbar?.setTitle(track.title)
            }
    }
}
