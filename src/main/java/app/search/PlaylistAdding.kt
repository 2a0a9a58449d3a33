package app.search

import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.database.PlaylistRepository
import kotlinx.coroutines.withContext

/**
 * Adds the tracks [fragment] lists to a new playlist named [name], in one transaction. The tracks
 * are stored first, so each has an id to link; the playlist's cover is the first track's.
 */
suspend fun addToNewPlaylist(context: Context, name: String, fragment: ListFragment) {
    val tracks = ArrayList(fragment.adapter.playlist.tracks)
    withContext(DbExecutors.executor) {
        TransactionBlock(context) { db ->
            PlaylistRepository.insertTracks(db, tracks)
            PlaylistRepository.createPlaylist(db, name, tracks.firstOrNull()?.displayCoverArt ?: "")
            // The new playlist's id, as createPlaylist just inserted it in this transaction.
            val playlistId = db.rawQuery("select seq from sqlite_sequence where name = ?", arrayOf("playlist")).use {
                if (it.moveToFirst()) it.getLong(0) else -1L
            }
            if (playlistId != -1L) {
                PlaylistRepository.appendTracksToPlaylist(db, tracks, playlistId)
                PlaylistRepository.refreshTrackCount(playlistId, db)
            }
        }
    }
}

/**
 * Adds the tracks [fragment] lists to the playlist [playlistId], in one transaction, and updates
 * its track count.
 */
suspend fun addToPlaylist(context: Context, playlistId: Long, fragment: ListFragment) {
    val tracks = ArrayList(fragment.adapter.playlist.tracks)
    withContext(DbExecutors.executor) {
        TransactionBlock(context) { db ->
            PlaylistRepository.insertTracks(db, tracks)
            PlaylistRepository.appendTracksToPlaylist(db, tracks, playlistId)
            PlaylistRepository.refreshTrackCount(playlistId, db)
        }
    }
}
