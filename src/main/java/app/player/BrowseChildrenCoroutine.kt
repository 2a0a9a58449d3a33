/*
 * Answers a media-browser request for one parent id by building a list of media items and sending
 * it through the given result. The root id gets a fixed set of category items taken from the
 * service's lazy values. Any other id loads tracks into a fresh Playlist away from the main
 * thread, and service.buildMediaItems then turns those tracks into items. Each path that completes
 * ends in one sendResult call.
 */
package app.player

import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import app.actions.DbExecutors
import app.actions.DatabaseReadAction
import app.database.RefreshTracksTask
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.feed2.CacheLoader
import app.track.TrackListLoader
import com.at.components.options.Options
import com.at.player.PlayerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media3.PermissionHelper
import app.media3.AppConfig

internal class BrowseChildrenCoroutine(
    val parentId: String,
    val service: PlayerService,
    val result1: MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (parentId == "__ROOT__") {
            val result = arrayListOf(service.presetsLazy.value, service.playlistLazy.value, service.queueLazy.value)
            val context = service.applicationContext
            if (PermissionHelper.requestStoragePermission(context, null)) {
                // Inserting at index 2 puts the cache item between playlist and queue. With
                // permission the order is presets, playlist, cache, queue; without it, presets,
                // playlist, queue.
                result.add(2, service.mediaCacheLazy.value)
            }
            result1.sendResult(result)
            return
        }
        val playlist = Playlist()
        when (parentId) {
            "local" -> {
                // The "local" id is the one LocalMediaItemProvider gives its browsable item;
                // tracks are read on the IO dispatcher in Options.localTracksOrder.
                withContext(
                    Dispatchers.IO,
                    TrackListLoader(
                        Options.localTracksOrder, service, playlist, true
                    )
                )
            }
            "radio" -> {
                withContext(Dispatchers.IO) { CacheLoader(service, playlist, AppConfig.radioUrl(), "").load() }
            }
            "trending" -> {
                withContext(Dispatchers.IO) { CacheLoader(service, playlist, PlaylistHelper.getHomeUrl(), "").load() }
            }
            else -> {
                // Any other id is first looked up through the database executor, with
                // RefreshTracksTask writing into the same playlist that the fallback check below
                // reads.
                withContext(DbExecutors.executor) {
                    DatabaseReadAction(service) { RefreshTracksTask(playlist)(it) }
                }
                // Fall back to the home feed when nothing was found
                if (playlist.hasNoTracks()) {
                    withContext(Dispatchers.IO) { CacheLoader(service, playlist, PlaylistHelper.getHomeUrl(), "").load() }
                }
            }
        }
        val result = service.buildMediaItems(playlist.tracks)
        result1.sendResult(result)
    }
}
