package app.library

import android.database.sqlite.SQLiteDatabase
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.actions2.PlaybackController
import app.actions2.TrackingHelper
import app.alerts.DialogHelper
import app.database.AlbumTracksQuery
import app.database.ArtistTracksQuery
import app.database.GenreTracksQuery
import app.database.PlaylistLoader
import app.database.PlaylistRepository
import app.database.SaveTracksCoroutine
import app.database.TrackItem
import app.dialogs.AddToPlaylistDialog
import app.dialogs.PlaylistAddRequest
import app.playlist.Playlist
import app.util.ResultUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The overflow menu of one album, artist or genre of the offline page ([position] in [adapter]):
 * play it, play it next, add it to the queue, to the playlist last added to
 * ([lastPlaylistName]) or to a playlist picked in a dialog. Every item counts as handled.
 */
class OfflineMenuClickListener(
    private val position: Int,
    private val adapter: OfflinePageAdapter,
    private val lastPlaylistName: String
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val scope = adapter.fragment.lifecycleScope
        val context = adapter.context
        when (item.itemId) {
            R.id.mna_play -> scope.launch {
                val playlist = loadGroup()
                if (playlist.hasTracks()) {
                    PlaybackController.loadPlaylist(playlist, 1, 0, 0L)
                    Options.playlistPosition = 0
                    TrackingHelper.showMainMessage()
                }
            }

            R.id.mna_add_to_last_playlist -> {
                val playlistId = Options.lastModifiedPlaylistId
                scope.launch {
                    val playlist = loadGroup()
                    withContext(DbExecutors.executor) {
                        TransactionBlock(context) { db -> addToPlaylist(db, playlistId, playlist) }
                    }
                }
                adapter.showAddedToast(lastPlaylistName)
            }

            R.id.mna_add_to_playlist -> scope.launch {
                val playlists = arrayListOf<TrackItem>()
                withContext(DbExecutors.executor) {
                    DatabaseReadAction(context) { db -> PlaylistLoader(context, playlists)(db) }
                }
                val dialog = AddToPlaylistDialog(scope, playlists) { value, _ ->
                    onPlaylistPicked(value as PlaylistAddRequest)
                }
                ResultUtils.showDialog(dialog, BaseApplication.mainActivity, "")
            }

            R.id.mna_add_to_queue -> scope.launch {
                val playlist = loadGroup()
                // The toast and main message appear only when tracks were actually appended.
                if (PlaybackController.appendTracks(playlist.tracks)) {
                    DialogHelper.postToastWithStyle(
                        context,
                        Toast.LENGTH_SHORT,
                        String.format(context.getString(R.string.added_to), context.getString(R.string.queue)),
                    )
                    TrackingHelper.showMainMessage()
                }
            }

            R.id.mna_play_next -> scope.launch {
                val playlist = loadGroup()
                // The toast, the queue save and the message run only when insertion succeeded.
                if (PlaybackController.insertTracksNext(playlist.tracks)) {
                    DialogHelper.postToastRes(context, R.string.will_be_played_next, 0)
                    withContext(Dispatchers.IO) { SaveTracksCoroutine(context, PlaybackController.playlist.tracks) }
                    TrackingHelper.showMainMessage()
                }
            }
        }
        return true
    }

    /** The tracks of the row's album, artist or genre (the page's kind), read on the database thread. */
    private suspend fun loadGroup(): Playlist {
        val playlist = Playlist()
        val name = adapter.items?.getOrNull(position)?.title ?: return playlist
        val query: (SQLiteDatabase) -> Unit = when (adapter.spanCount) {
            3 -> AlbumTracksQuery(playlist, name)
            4 -> ArtistTracksQuery(playlist, name)
            else -> GenreTracksQuery(playlist, name)
        }
        withContext(DbExecutors.executor) { DatabaseReadAction(adapter.context) { db -> query(db) } }
        return playlist
    }

    /** Adds the row's tracks to the playlist picked in the dialog, or to a new one named there. */
    private fun onPlaylistPicked(request: PlaylistAddRequest) {
        val context = adapter.context
        val newName = request.addedToNewPlaylistWithName
        val title = if (newName.isNotEmpty()) newName else request.playlistTitle
        adapter.fragment.lifecycleScope.launch {
            val playlist = loadGroup()
            var playlistId = request.playlistId
            withContext(DbExecutors.executor) {
                TransactionBlock(context) { db ->
                    if (newName.isNotEmpty()) {
                        PlaylistRepository.createPlaylist(db, newName)
                        playlistId = newestPlaylistId(db, newName)
                    }
                    addToPlaylist(db, playlistId, playlist)
                }
            }
            Options.lastModifiedPlaylistId = playlistId
            Options.lastModifiedPlaylistName = title
        }
        adapter.showAddedToast(title)
    }

    /** Links the tracks to the playlist and updates its track count; nothing for no playlist (-1). */
    private fun addToPlaylist(db: SQLiteDatabase, playlistId: Long, playlist: Playlist) {
        if (playlistId == -1L) return
        PlaylistRepository.addTracksToPlaylist(db, playlistId, playlist.tracks.map { it.id }.toLongArray())
        PlaylistRepository.refreshTrackCount(playlistId, db)
    }

    /** The id of the newest playlist called [name]; -1 when there is none. */
    private fun newestPlaylistId(db: SQLiteDatabase, name: String): Long =
        db.rawQuery("select id from playlist where name = ? order by id desc limit 1", arrayOf(name)).use { cursor ->
            if (cursor.moveToFirst()) cursor.getLong(0) else -1L
        }
}
