/*
 * Shuffles the playback controller's playlist and undoes it. Shuffling keeps the unshuffled tracks
 * in shuffleHistory, randomizes the rest, may interleave random favorites, puts the current track
 * first and reloads. Unshuffling restores that copy, or rereads the saved playlist from the
 * database. Work runs on the main activity's scope on the IO dispatcher and ends by opening the
 * playlist on the UI thread.
 */
package app.media3

import androidx.lifecycle.lifecycleScope
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.actions2.PlaybackController
import app.database.ApplyTrackFilterCoroutine
import app.feed2.PlaylistParsers
import app.playlist.Playlist
import app.track.FindPlayableTrackIndex
import app.track.Track
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.Random

object PlaylistShuffler {
    var shuffleHistory = ArrayList<Track>()

    /**
     * Returns null without a main activity, otherwise Unit, even when a finishing activity
     * launches nothing.
     */
    fun startShuffle(shuffle: Boolean, removeCurrent: Boolean): Unit? {
        val activity = BaseApplication.mainActivity ?: return null
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                if (!shuffle) {
                    var playlist = PlaybackController.playlist
                    // History is restored once and then cleared, so the next unshuffle reads from
                    // the database.
                    if (shuffleHistory.isNotEmpty()) {
                        playlist.tracks = shuffleHistory
                        shuffleHistory = ArrayList()
                    } else {
                        playlist = Playlist(Options.playlistId)
                        // load from db
                        withContext(DbExecutors.executor) {
                            DatabaseReadAction(activity, ApplyTrackFilterCoroutine(playlist))
                        }
                    }
                    if (playlist.tracks.isEmpty()) return@launch
                    val currentTrack = PlaybackController.getCurrentTrack()
                    if (currentTrack.hasUrlId()) {
                        val index = withContext(Dispatchers.IO) {
                            FindPlayableTrackIndex(currentTrack, playlist.tracks).run()
                        }
                        if (index != -1) Options.playlistPosition = index
                        PlaybackController.playlist = playlist
                    }
                    PlaybackController.loadPlaylist(playlist, 0)
                    activity.runOnUiThread {
                        activity.openPlaylist(playlist)
                    }
                } else {
                    val playlist = PlaybackController.playlist
                    if (playlist.tracks.size < 2) return@launch
                    val tracks = ArrayList(playlist.tracks)
                    val currentTrack = PlaybackController.getCurrentTrack()
                    // History keeps the unshuffled order, current track included.
                    tracks.remove(currentTrack)
                    shuffleHistory = ArrayList(playlist.tracks)
                    Collections.shuffle(tracks, Random(Random(System.currentTimeMillis()).nextLong()))
                    insertFavoritesAtIntervals(activity, tracks)
                    if (currentTrack.hasUrlId()) tracks.add(0, currentTrack)
                    Options.playlistPosition = 0
                    PlaylistParsers.replaceContents(playlist.tracks, tracks)
                    // Index 1 skips entry 0, which is the current track when it has a urlId.
                    PlaybackController.loadPlaylist(playlist, if (removeCurrent) 1 else 0)
                    activity.runOnUiThread {
                        activity.openPlaylist(playlist)
                    }
                }
            }
        }
        return Unit
    }

    /**
     * Inserts random tracks from playlist 1, repeats allowed. With interval 3 and tracks a to f,
     * inserts land at 2 and 6, giving a b F c d e F f; size 8 is not a multiple of 3, so one more
     * is appended.
     */
    suspend fun insertFavoritesAtIntervals(activity: MainActivity, tracks: ArrayList<Track>) {
        if (Options.shuffleFavoritesInterval <= 0) return
        val list = Playlist(1L)
        withContext(DbExecutors.executor) {
            DatabaseReadAction(activity, ApplyTrackFilterCoroutine(list))
        }
        if (list.hasTracks()) {
            var i = Options.shuffleFavoritesInterval - 1
            while (i < tracks.size) {
                tracks.add(i, list.tracks.random())
                i += (Options.shuffleFavoritesInterval + 1)
            }
            if (tracks.size % Options.shuffleFavoritesInterval != 0) tracks.add(
                list.tracks.random()
            )
        }
    }
}
