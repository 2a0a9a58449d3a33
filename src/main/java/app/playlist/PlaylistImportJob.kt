package app.playlist

import android.content.Context
import app.actions.DatabaseReadWithValue
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.database.ApplyTrackFilterCoroutine
import app.database.PlaylistIdByChannelQuery
import app.database.SyncPlaylistsAction
import app.feed2.HearthisLoader
import app.media3.MediaUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Playlist import job for HearThis tracks.
 *
 *
 * Fetches tracks using HearthisLoader and persists them in Database.
 *
 */
class PlaylistImportJob(private val c: Context, private val x: Playlist) {

    suspend operator fun invoke() {
        val urlString = x.keyword
        // A blank keyword leaves x untouched and loads nothing.
        if (urlString.isBlank()) return

        val urlByte = urlString.toByteArray(Charsets.UTF_8)
        // The stored-channel lookup is keyed by this value, encoded from the URL's UTF-8 bytes, so
        // the same URL finds the same row.
        val channelCrc32Hex = MediaUtils.encodeBytes(urlByte)

        var channelId = -1L
        ///At this point, we have prepared to import/load the channel

        ///Check if this channel has already been loaded, if not then load from server
        channelId = withContext(DbExecutors.executor) { DatabaseReadWithValue(c, channelId, PlaylistIdByChannelQuery(channelCrc32Hex)) }
        // Set before the cache check, which is given x.
        x.type = 1

        val isCacheExpired = PlaylistHelper.isCacheExpired(c, x)
        // -1 is the read's default, meaning no stored playlist matched the key.
        if (channelId == -1L || isCacheExpired) {
            ///1) This channel is loaded for the very first ever time
            ///2) This channel is loaded but needed to reload because of cache expiry
            ///==========================Load from server======================================
            withContext(Dispatchers.IO) { HearthisLoader(c, x, urlString) }
            // Replaces the earlier 1 before syncing, so the persisted playlist carries 140.
            x.type = 140
            withContext(Dispatchers.IO, SyncPlaylistsAction(c, x, isCacheExpired = isCacheExpired))
        } else {
            ///==========================Load from SQL======================================
            x.id = channelId
            // Reads into x directly, after it has taken the stored id.
            withContext(DbExecutors.executor) { DatabaseReadAction(c, ApplyTrackFilterCoroutine(x)) }
        }
    }
}
