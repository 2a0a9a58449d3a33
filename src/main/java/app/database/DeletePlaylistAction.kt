/*
 * Writes a playlist back to the database. It can first delete the stored playlist row and the
 * tracks that belong only to it. It then upserts the playlist and saves its tracks.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

internal class DeletePlaylistAction(private val context: Context, private val playlist: Playlist, private val deletePlaylist: Boolean) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        if (deletePlaylist) {
            val id = playlist.id
            // Removes non-local tracks that belong to this playlist only.
            db.execSQL("delete from track where id in (select id from (select t.id, pt.playlist_id, count(*) as total from track t inner join playlist_track pt on t.id = pt.track_id inner join playlist p on p.id = pt.playlist_id where t.file_name not like '/%' group by t.file_name having total = 1) where playlist_id = $id)")
            db.delete("playlist", "id=?", arrayOf(id.toString()))
            // After its row is deleted, the in-memory playlist no longer holds that id when it
            // reaches upsertPlaylist.
            playlist.id = -1L
        }
        PlaylistRepository.upsertPlaylist(db, playlist)
        // Tracks are saved only if the playlist has some; an empty playlist is only upserted.
        if (playlist.hasTracks()) PlaylistRepository.savePlaylist(context, db, playlist, true)
    }
}
