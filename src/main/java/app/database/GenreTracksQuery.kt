/*
 * Loads the local tracks of one genre into a Playlist, matching the genre case-insensitively and
 * keeping only file names that start with a slash.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.MediaTextUtils
import app.playlist.Playlist

internal class GenreTracksQuery(
    private val listState: Playlist,
    private val genre: String,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // Constants fill the position and bookmark columns, favorite counts the links from
        // playlist id 1 to the track, and single quotes in the genre are escaped for the literal.
        PlaylistRepository.readTracks(
            db,
            listState,
            "select track.id, file_name, artist, title, track.description, coverart_path, " +
                "duration_text, 0 as position, 0 as bookmark_position, -1 as bookmark_playlist_id, " +
                "0 as created_date, track.published, track.disk_number, track.artist_art, track.album_art, " +
                " (select count(*) from playlist_track pt2 where pt2.playlist_id = 1 and pt2.track_id = track.id) as favorite, " +
                "tags, download_status, license, provider, provider_id, modified from track " +
                "where track.genre collate nocase = '${
                    MediaTextUtils.escapeSingleQuote(genre)
                }' and file_name like '/%'",
        )
    }
}
