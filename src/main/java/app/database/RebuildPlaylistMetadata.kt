/*
 * Copies every track of the source playlist into the target playlist, then sets the target's
 * cover_art, then writes a track_count. The statements run in this order, so both updates see the
 * rows inserted first. The copy does not check for tracks the target already holds.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

class RebuildPlaylistMetadata(
    val playlistId: Long,
    val sourcePlaylistId: Long,
) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        // add all tracks from specified playlist
        db.execSQL(
            """
                insert into playlist_track (playlist_id, track_id) 
                    select $playlistId, track.id from playlist
                        inner join playlist_track pt1 on playlist.id = pt1.playlist_id
                        inner join track on track.id = pt1.track_id
                        where pt1.playlist_id =  $sourcePlaylistId
            """.trimIndent()
        )
        // playlist.id inside the subquery is the outer row being updated, so the cover is the
        // coverart_path of the target's lowest playlist_track id; with no tracks it becomes null.
        db.execSQL(
            """
            update playlist
            set cover_art = (
                select track.coverart_path
                from track
                inner join playlist_track on track.id = playlist_track.track_id
                where playlist_track.playlist_id = playlist.id
                order by playlist_track.id asc
                limit 1
            )
            where id = ${playlistId}
        """.trimIndent()
        )
        // The count is taken for the playlist whose id is the highest id sqlite_sequence has
        // issued for playlist, not for playlistId. When playlistId is -1, that same id also
        // selects the row that is updated.
        db.execSQL(
            """
            update playlist
            set track_count = (
                select count(*) from track
                    inner join playlist_track on track.id = playlist_track.track_id
                        where playlist_track.playlist_id =
                            (select seq from sqlite_sequence where name = 'playlist')
            )
            where id = ${playlistId.let { if (it == -1L) "(select seq from sqlite_sequence where name = 'playlist')" else "$it" }}
        """.trimIndent()
        )
    }
}
