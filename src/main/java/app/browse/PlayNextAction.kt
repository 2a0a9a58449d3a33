/*
 * Queues a playlist's tracks through PlaybackController.insertTracksNext. When the insert is
 * accepted, it shows a toast, signals BrowserViewModel, saves the playback queue on the IO
 * dispatcher and shows the main message; an empty playlist or a rejected insert does nothing.
 */
package app.browse

import app.actions2.PlaybackController
import app.actions2.TrackingHelper
import app.playlist.Playlist
import app.database.SaveTracksCoroutine
import app.alerts.DialogHelper as ToastUtils
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Playlist.playNextAction(browserState: BrowserViewModel) {
        val cacheItems = tracks
        if (cacheItems.isNotEmpty()) {
            if (PlaybackController.insertTracksNext(cacheItems)) {
                ToastUtils.postToastRes(browserState.mContext, R.string.will_be_played_next, 0)
                BrowserViewModel.onActionCompleted(browserState)
                browserState.mContext?.also {
                    val dbPlaylist = PlaybackController.playlist
                    // The save covers all of PlaybackController.playlist's tracks, not only the
                    // inserted ones, and it is skipped when there is no context.
                    withContext(Dispatchers.IO) {
                        SaveTracksCoroutine(it, dbPlaylist.tracks)
                    }
                }
                TrackingHelper.showMainMessage()
            }
        }
    }
