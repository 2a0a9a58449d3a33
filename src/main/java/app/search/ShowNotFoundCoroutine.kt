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
                        presenter.setProgressVisible(false)
                        presenter.isLoading = false
                        presenter.loadPlaylistFromServer(track)
                        // A positive delay defers the restart through the handler; zero or a
                        // negative delay restarts at once.
                        if (delayMillis > 0) {
                            presenter.handler.postDelayed({ presenter.restartPlayback() }, delayMillis)
                        } else {
                            presenter.restartPlayback()
                        }
                        // Radio playlists keep their content view even when empty; only other
                        // empty playlists switch to the not-found text.
                        if (track.hasNoTracks() && !presenter.isRadioPlaylist) {
                            presenter.contentView?.visibility = View.GONE
                            presenter.emptyView?.visibility = View.VISIBLE
                            (presenter.emptyView as TextView?)?.setText(R.string.not_found)
                        }
    }
}
