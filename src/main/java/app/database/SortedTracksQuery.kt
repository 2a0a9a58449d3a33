/*
 * Loads visible local tracks into a Playlist, leaving out download_status 1, 2 and 3, with a genre
 * filter and an order chosen from the flag and the Playlist's sortOrder.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.MediaExtensions
import app.playlist.Playlist

internal class SortedTracksQuery(
    private val enabled: Boolean,
    private val listState: Playlist,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // When enabled is true, tracks matching MediaExtensions.genreLikeCondition are left out;
        // otherwise only those tracks are kept.
        val genreClause = if (enabled) {
            "and not ${MediaExtensions.genreLikeCondition}"
        } else {
            "and ${MediaExtensions.genreLikeCondition}"
        }
        // A sortOrder of 1 or 2 adds no order by clause, leaving row order to SQLite; 7 sorts by
        // modified oldest first, and any other value, such as 0, sorts newest first.
        val orderBy = when (listState.sortOrder) {
            1, 2 -> ""
            7 -> "order by track.modified asc"
            else -> "order by track.modified desc"
        }
        PlaylistRepository.readTracks(
            db,
            listState,
            "select track.id, file_name, artist, title, track.description, coverart_path, " +
                "duration_text, 0 as position, 0 as bookmark_position, -1 as bookmark_playlist_id, " +
                "0 as created_date, track.published, track.disk_number, track.artist_art, track.album_art, " +
                " (select count(*) from playlist_track pt2 where pt2.playlist_id = 1 and pt2.track_id = track.id) as favorite, " +
                "tags, download_status, license, provider, provider_id, modified from track " +
                "where file_name like '/%' $genreClause and visible = 1 and download_status != 1 and  download_status != 2  and download_status != 3 $orderBy",
        )
    }
}
