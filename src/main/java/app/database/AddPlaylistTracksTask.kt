/*
 * Copies a playlist: a new playlist row is created, the source playlist's track links are
 * duplicated under the new id, then the stored track count is refreshed.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

/** Creates a new playlist [playlistName] and copies all tracks from [srcPlaylistId] into it. */
internal class AddPlaylistTracksTask(
    private val srcPlaylistId: Long,
    private val playlistName: String,
    private val description: String,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        PlaylistRepository.createPlaylist(db, playlistName, description)
        // The new playlist's id is read from sqlite_sequence, so this must run right after
        // createPlaylist has inserted into playlist.
        db.execSQL(
            "insert into playlist_track (playlist_id, track_id) " +
            "select " +
            "(select seq from sqlite_sequence where name = 'playlist'), " +
            "track.id from playlist " +
            " inner join playlist_track pt1 on playlist.id = pt1.playlist_id " +
            " inner join track on track.id = pt1.track_id " +
            " where pt1.playlist_id =  " + srcPlaylistId,
        )
        PlaylistRepository.updateCurrentTrackCount(db)
    }
}
