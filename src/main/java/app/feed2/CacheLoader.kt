/*
 * Fills a Playlist either from the local database or, when the playlist has no stored id or its
 * cache has expired, by downloading the key's data, XORing it in place, parsing it with
 * PlaylistParsers.parseTabLines and syncing the result back. The unset id, type and retention
 * fields are filled in first, because the expiry check and the choice of branch read them. If the
 * result is empty, load can retry once with a fallback key.
 */
package app.feed2

import android.content.Context
import app.actions.DatabaseReadAction
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.actions2.CrashReporter
import app.alerts.DialogHelper
import app.database.LoadPlaylistAction
import app.database.PlaylistIdByChannelQuery
import app.database.SyncPlaylistsAction
import app.media3.MediaUtils
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.util.AppHelpers.Companion.sortTracksByOrder
import app.themes.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream

/**
 * Implements a suspend function type so it can be passed as a coroutine block; invoke ignores the
 * scope argument.
 */
class CacheLoader(private val context: Context, private val cacheEntry: Playlist, private val json: String, private val fallbackKey: String) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = load()

    suspend fun load() {
        // An id of -1 means the playlist is not yet known. If no row matches the encoded key, the
        // read returns its -1L default, so id stays -1 and the network branch runs.
        if (cacheEntry.id == -1L) {
            // Look up the playlist id stored for this key
            val channelIdB64 = MediaUtils.encodeBytes(json.toByteArray(Charsets.UTF_8))
            val playListId = withContext(DbExecutors.executor) {
                DatabaseReadWithValue(context, -1L, PlaylistIdByChannelQuery(channelIdB64))
            }
            cacheEntry.id = playListId
        }

        if (cacheEntry.type == -1) {
            cacheEntry.type = 1
        }

        // Ensure retention is set if unset
        if (cacheEntry.retentionMs == -1L) {
            // Default to 11 hours (39,600,000 ms)
            cacheEntry.retentionMs = 39600000L
        }

        // Check expiry
        val expiredEntry = PlaylistHelper.isCacheExpired(context, cacheEntry)
        val isPlaylistInDb = cacheEntry.id != -1L

        if ((!isPlaylistInDb || expiredEntry)) {
            // Clear existing tracks before parsing new ones to avoid duplicates
            cacheEntry.tracks = ArrayList()
            // Playlist file is not cached - fetch from a server, parse it, then cache to SQLite db
            try {
                val data = ServiceLocator.networkHelper().fetchBytes(json)
                // An empty response skips parsing and leaves channelId unchanged, but the sync
                // below still runs with the cleared track list.
                if (data.isNotEmpty()) {
                    MediaUtils.xorInPlace(data, MediaUtils.getXorKey())
                    // Decoding to a String and re-encoding as UTF-8 replaces malformed byte
                    // sequences, so the parser always reads valid UTF-8.
                    ByteArrayInputStream(
                        data.decodeToString().toByteArray(
                            Charsets.UTF_8
                        )
                    ).use { bais ->
                        PlaylistParsers.parseTabLines(cacheEntry, bais)
                        // Update channelId for the new playlist entry
                        cacheEntry.channelId = MediaUtils.encodeBytes(
                            json.toByteArray(Charsets.UTF_8)
                        )
                    }
                }
            } catch (ex: Exception) {
                // The error is reported and not rethrown, so the sync and fallback steps below
                // still run after a failed fetch.
                CrashReporter.report(ex, false)
            }
            withContext(
                Dispatchers.IO,
                SyncPlaylistsAction(context, cacheEntry, isCacheExpired = expiredEntry)
            )
            // The nested loader gets the fallback key as its key and an empty fallback, so at most
            // one retry happens. It reuses this cacheEntry with the id and retention already set
            // on it.
            if (fallbackKey.isNotEmpty() && cacheEntry.hasNoTracks()) {
                withContext(Dispatchers.IO) {
                    CacheLoader(
                        context,
                        cacheEntry,
                        fallbackKey,
                        ""
                    ).load()
                }
            } else if (cacheEntry.tracks.isEmpty()) {
                // Reached when there is no fallback key or tracks remain after loading, so the
                // notice fires only for an empty list with no retry.
                DialogHelper.notifyEmptyPlaylist()
            }
        } else {
            // Playlist file is cached in db - read tracks from SQL db
            withContext(DbExecutors.executor) { DatabaseReadAction(context, LoadPlaylistAction(cacheEntry)) }
            // Apply sort order
            if (cacheEntry.sortOrder != 0) {
                cacheEntry.tracks = ArrayList(sortTracksByOrder(cacheEntry.sortOrder, cacheEntry.tracks))
            }
        }
    }
}
