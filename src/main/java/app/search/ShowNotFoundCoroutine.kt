/*
 * Finishes a playlist load. It hides ads, clears the busy flag, loads the playlist from the server
 * and restarts playback. For an empty non-radio playlist, it also shows the not-found text.
 */
package app.search

import android.view.View
import android.widget.TextView
import atradio.app.R
import kotlinx.coroutines.CoroutineScope
import app.playlist.Playlist

class ShowNotFoundCoroutine(
    private val delayMillis: Long,
    private val track: Playlist,
    private val presenter: TrackListAdapter,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
                        presenter.setAdsVisible(false)
                        presenter.isBusy = false
                        presenter.loadPlaylistFromServer(track)
                        // A positive delay posts the restart on the adapter's handler; zero or a
                        // negative delay restarts at once.
                        if (delayMillis > 0) {
                            presenter.handler.postDelayed({ TrackListAdapter.restartPlayback(presenter) }, delayMillis)
                        } else {
                            TrackListAdapter.restartPlayback(presenter)
                        }
                        // The top view is hidden and the bottom view is reused to hold the
                        // message.
                        if (track.hasNoTracks() && !presenter.isRadioPlaylist()) {
                            presenter.topView?.visibility = View.GONE
                            presenter.bottomView?.visibility = View.VISIBLE
                            (presenter.bottomView as TextView?)?.setText(R.string.not_found)
                        }
    }
}
