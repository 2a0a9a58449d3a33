/*
 * Imports a batch of playlists with their tracks into the local database, then refreshes the
 * playlists page. For each pair, the playlist is matched by provider id: a match has its id copied
 * over and is deleted, and otherwise it is upserted. Next its tracks are inserted and linked to
 * the playlist id, and its track count is updated. The UI updates run on the main thread once per
 * imported playlist.
 */
package app.actions2

import android.content.ContentValues
import android.database.Cursor
import atradio.app.R
import com.at.MainActivity
import app.alerts.DialogHelper
import app.database.PlaylistRepository
import dbaccess.Db
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.playlist.Playlist
import app.tabs.TabConfigHolder
import app.track.Track
import app.media.playlist.RefreshEvent
import org.greenrobot.eventbus.EventBus

class LoadPlaylistsCoroutine(
    private val activity: MainActivity,
    private val playlists: ArrayList<Pair<Playlist?, ArrayList<Track>>>
) {
    suspend fun run() {
        val host = TabConfigHolder.tabConfig
        val fragment = host?.fragmentFor(R.string.playlists)
        val lambdaBlock = AltServiceConstructorRef
        val startIndex = MainActivity.isCreated
        // Makes sure the playlists tab has a fragment before any rows are written.
        MainActivity.setFragmentIfEmpty(fragment, lambdaBlock)
        Db.withDatabase(activity) { db ->
            for (entry in playlists) {
                val playlist = entry.first
                // With no playlist, the lookup uses -1 as the provider id.
                val providerId: Any = playlist?.providerId ?: -1
                var cursor: Cursor? = null
                try {
                    cursor = db.rawQuery(
                        "select $PLAYLIST_ID_COLUMN from $PLAYLIST_TABLE_NAME " +
                                " where $PLAYLIST_PROVIDER_ID_COLUMN = ?",
                        arrayOf(providerId.toString())
                    )
                    if (cursor != null && cursor.moveToFirst()) {
                        val playlistId = cursor.getLong(0)
                        playlist?.id = playlistId
                        // The cursor is closed before the repository calls, in both branches, so
                        // it does not stay open during later writes. The catch block closes it on
                        // failure and rethrows.
                        if (!cursor.isClosed) cursor.close()
                        PlaylistRepository.deletePlaylist(playlist!!.id, db)
                    } else {
                        if (cursor != null && !cursor.isClosed) cursor.close()
                        PlaylistRepository.upsertPlaylist(db, playlist!!)
                    }
                } catch (th: Throwable) {
                    if (cursor != null && !cursor.isClosed) cursor.close()
                    throw th
                }
                val tracks = entry.second
                PlaylistRepository.insertTracks(db, tracks)
                // Tracks whose id is still -1 after `insertTracks` get no link row.
                for (track in tracks) {
                    val playlistId = playlist!!.id
                    val trackId = track.id
                    if (trackId == -1L) continue
                    val values = ContentValues()
                    values.put("track_id", trackId)
                    values.put("playlist_id", playlistId)
                    db.insert("playlist_track", null, values)
                }
                val playlistId = playlist!!.id
                // The stored count is the list size, including skipped tracks: 3 tracks, one of
                // them with id -1, give 2 link rows and a `track_count` of 3.
                val trackCount = tracks.size
                if (playlistId != -1L) {
                    db.execSQL(
                        "update playlist set track_count = " + trackCount +
                                ", modified_date = CURRENT_TIMESTAMP where id = " + playlistId
                    )
                }
                // Runs per entry, so importing N playlists opens the page and shows the toast N
                // times, and only while the activity is alive.
                withContext(Dispatchers.Main) {
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.openPlaylistsPage()
                        // The playlists page lists the stored playlists again (as after a new playlist).
                        EventBus.getDefault().post(RefreshEvent())
                        DialogHelper.postToastRes(activity, R.string.imported, 0)
                        Analytics.logEvent("import_youtube_playlist_success")
                    }
                }
            }
        }
    }

    private companion object {
        private const val PLAYLIST_TABLE_NAME = "playlist"
        private const val PLAYLIST_ID_COLUMN = "id"
        private const val PLAYLIST_PROVIDER_ID_COLUMN = "youtube_id"
    }
}
