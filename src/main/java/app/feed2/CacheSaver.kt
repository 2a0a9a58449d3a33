/*
 * Saves a playlist for a key. It first resolves the stored id, then runs CacheLoader with that key
 * and no fallback, which fetches and syncs when needed. History is refreshed only for a playlist
 * that had no stored id.
 */
package app.feed2

import android.content.Context
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.PlaylistIdByChannelQuery
import app.database.PlaylistRepository
import app.media3.MediaUtils
import app.playlist.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheSaver(private val context: Context, private val cacheEntry: Playlist, private val key: String) {

    suspend fun save() {
        val channelIdB64 = MediaUtils.encodeBytes(key.toByteArray(Charsets.UTF_8))
        val playListId = withContext(DbExecutors.executor) { DatabaseReadWithValue(context, -1L, PlaylistIdByChannelQuery(channelIdB64)
            )
        }
        cacheEntry.id = playListId
        // Captured before loading, so it reflects whether a row existed beforehand, whatever the
        // load later does to the id.
        val shouldRefresh = cacheEntry.id == -1L

        // 1. Fetch, parse and store the playlist
        withContext(Dispatchers.IO) { CacheLoader(context, cacheEntry, key, "").load() }

        // 2. Only for a playlist that was not in the db before
        if (shouldRefresh) {
            PlaylistRepository.refreshHistory(context, cacheEntry)
        }
    }
}
