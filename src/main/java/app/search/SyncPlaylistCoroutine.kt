/*
 * Reloads the adapter's tracks from the database. For radio playlists, it keeps the saved playback
 * position in range, hands the playlist to PlaybackController and posts a PlaylistSource event on
 * EventBus. It then runs PlaylistPositionCoroutine on the main thread, which reads
 * presenter.sorted. For that reason the sorted flag is cleared only afterwards, in finally, even
 * when a step throws.
 */
package app.search

import app.actions.DbExecutors
import app.actions.TransactionBlock
import org.greenrobot.eventbus.EventBus
import com.at.components.options.Options
import app.database.ReloadTracksTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.playlist.PlaylistSource
import app.actions2.PlaybackController
import app.track.FindPlayableTrackIndex

class SyncPlaylistCoroutine(private val presenter: TrackListAdapter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    try {
                        val context = presenter.fragment.context
                        if (context != null) {
                            // The reload runs in the DbExecutors.executor context and is skipped
                            // when the fragment has no context.
                            withContext(DbExecutors.executor) { TransactionBlock(context,
                                            ReloadTracksTask(presenter.playlist)) }
                        }
                        if (presenter.isRadioPlaylist()) {
                            presenter.playingTrack?.let { track ->
                                val index = withContext(Dispatchers.IO) { FindPlayableTrackIndex(track, presenter.playlist.tracks).run() }
                                if (index != -1 && Options.playlistPosition != index) {
                                    Options.playlistPosition = index
                                }
                                // Clamps a position past the end: with 5 tracks, a saved position
                                // of 7 becomes 4. This only runs when a track is playing.
                                if (presenter.playlist.tracks.isNotEmpty()
                                        && Options.playlistPosition >= presenter.playlist.tracks.size) {
                                    Options.playlistPosition = presenter.playlist.tracks.size - 1
                                }
                            }
                            PlaybackController.loadPlaylist(presenter.playlist)
                            val source = PlaylistSource(presenter.playlist, presenter)
                            EventBus.getDefault().post(source)
                        }
                        withContext(Dispatchers.Main, PlaylistPositionCoroutine(presenter))
                    } finally {
                        presenter.sorted = false
                    }
    }
}
