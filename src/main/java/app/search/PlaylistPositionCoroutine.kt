/*
 * Posts an adapter refresh for radio playlists and, after a sort, seeks the player to the saved
 * playlist position.
 */
package app.search

import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService
import kotlinx.coroutines.CoroutineScope
import app.actions2.PlaybackController
import app.player.PlayerSeekTask

class PlaylistPositionCoroutine(private val presenter: TrackListAdapter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    if (presenter.isRadioPlaylist()) {
                        presenter.handler.post { presenter.notifyDataSetChanged() }
                    }
                    // Seeks only when the list was sorted, a position is saved (-1 means none) and
                    // there are tracks.
                    if (presenter.sorted
                            && Options.playlistPosition != -1
                            && !presenter.playlist.tracks.isEmpty()
                    ) {
                        // A playable stream can seek without further checks; any other current
                        // track needs network permission for the main activity.
                        if (PlaybackController.getCurrentTrack().isPlayableStream
                            || PlaybackController.isNetworkAllowed(BaseApplication.mainActivity)
                        ) {
                            val index = Options.playlistPosition
                            Options.playlistPosition = index
                            // The seek is posted to the player's main handler and is skipped when
                            // no PlayerService instance exists.
                            if (PlayerService.instance != null) {
                                PlayerService.mainHandler.post(PlayerSeekTask(index))
                            }
                        }
                    }
    }
}
