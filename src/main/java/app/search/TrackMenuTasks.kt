package app.search

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.alerts.DialogHelper
import app.database.PlaylistRepository
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.track.Track
import app.track.TrackStreamUrlResolver
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * The track menu's background jobs. Each is launched with a null continuation, which it does not
 * use.
 */

/**
 * "Add artist to playlists" for an artist row: the artist's tracks are searched online and stored
 * as a new playlist named after the artist.
 */
class OwnerArtistTask(private val track: Track, continuation: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = BaseApplication.mainActivity ?: return
        val name = track.title.ifBlank { track.artist }
        if (name.isBlank()) return
        val playlist = Playlist(title = name, coverArt = track.displayCoverArt)
        playlist.tracks = PlaylistHelper.loadTracks(activity, name)
        saveAsPlaylist(activity, playlist)
    }
}

/**
 * "Add podcast to playlists" for a podcast or one of its episodes: the first commit's
 * [SourceResolver] finds the podcast's feed and offers it, as a podcast link, to the add-to-playlist
 * dialog. The menu names the job by this name and hands it a continuation it does not use.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun OwnerPodcastTask(track: Track, continuation: Continuation<Unit>?): suspend (CoroutineScope) -> Unit = SourceResolver(track)

/**
 * "Cast to TV": the track's stream is handed to an app that can play it (a cast or TV app), which
 * the user picks. Nothing to play shows "no results".
 */
class CastExternalTask(private val track: Track, continuation: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val url = TrackStreamUrlResolver(track).resolve()
        val activity = BaseApplication.mainActivity ?: return
        withContext(Dispatchers.Main) {
            if (activity.isDestroyed || activity.isFinishing) return@withContext
            if (url.isBlank()) {
                DialogHelper.postToastRes(activity, R.string.no_results, Toast.LENGTH_SHORT)
                return@withContext
            }
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(url), if (track.isVideo()) "video/*" else "audio/*")
            try {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.cast_to_tv)))
            } catch (e: ActivityNotFoundException) {
                DialogHelper.postToastRes(activity, R.string.no_results, Toast.LENGTH_SHORT)
            }
        }
    }
}

/**
 * Stores [playlist] and its tracks as a new playlist of the playlists tab, in one transaction, and
 * says so; with no tracks nothing is stored and "no results" shows.
 */
private suspend fun saveAsPlaylist(activity: MainActivity, playlist: Playlist) {
    if (playlist.tracks.isEmpty()) {
        DialogHelper.postToastRes(activity, R.string.no_results, Toast.LENGTH_SHORT)
        return
    }
    playlist.type = 0
    playlist.trackCount = playlist.tracks.size
    withContext(DbExecutors.executor) {
        TransactionBlock(activity) { db ->
            PlaylistRepository.upsertPlaylist(db, playlist)
            PlaylistRepository.savePlaylist(activity, db, playlist, true)
        }
    }
    DialogHelper.postToastWithStyle(
        activity,
        0,
        activity.getString(R.string.added_to).format(activity.getString(R.string.playlists))
    )
}
