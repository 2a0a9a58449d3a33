/*
 * Refreshes one entry on coroutines. Database reads run on DbExecutors.executor, while the
 * Notifier refresh and SyncPlaylistsAction run on the main dispatcher.
 */
package app.playlist

import android.content.Context
import app.actions.DatabaseReadAction
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.LoadPlaylistAction
import app.database.PlaylistIdByChannelQuery
import app.database.SyncPlaylistsAction
import app.feed.Notifier
import app.track.Track
import com.at.BaseApplication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine wrapper that runs the playlist refresh.
 * It looks up the stored playlist id for the entry, loads the playlist from the
 * database or refreshes it, and then syncs it when it has tracks.
 */
class RefreshCoroutine(
    private val context: Context,
    private val state: Playlist,
    private val entry: Track,
) {
    suspend fun run() {
        // -1 means no stored playlist. It stays -1 when the entry's urlId is blank or when the
        // lookup returns its -1 default.
        var playlistId = -1L
        var newTracks = false
        var needsSync = false

        if (!entry.urlId.isBlank()) {
            val channelId = entry.urlId
            playlistId = withContext(DbExecutors.executor) {
                DatabaseReadWithValue(
                    context,
                    -1L,
                    PlaylistIdByChannelQuery(channelId, Ref.LongRef().apply { element = -1L })
                )
            }
        }

        state.id = playlistId
        // 11 hours, which is 39,600,000 ms. It is set before the expiry check, which receives this
        // state.
        state.retentionMs = 11L * 3600 * 1000

        if (playlistId != -1L) {
            // A stored playlist whose cache has not expired is loaded from the database and is not
            // synced.
            if (!PlaylistHelper.isCacheExpired(context, state)) {
                withContext(DbExecutors.executor) { DatabaseReadAction(context, LoadPlaylistAction(state)) }
            } else {
                withContext(Dispatchers.Main, Notifier(BaseApplication.mainActivity, state, entry, null))
                // Puts the stored id back on the state after the Notifier block has run with it.
                state.id = playlistId
                if (state.hasTracks()) {
                    // newTracks is set only here, so the sync is forced only for an expired stored
                    // playlist that came back with tracks.
                    newTracks = true
                    needsSync = true
                }
            }
        } else {
            // With no stored playlist, a refresh that produces tracks is synced without force.
            withContext(Dispatchers.Main, Notifier(BaseApplication.mainActivity, state, entry, null))
            if (state.hasTracks()) {
                needsSync = true
            }
        }

        // Runs on every path, before any sync.
        state.markEnd()

        if (needsSync) {
            val force = newTracks
            withContext(Dispatchers.Main, SyncPlaylistsAction(context, state, force))
        }
    }
}
