/*
 * Loads every track of one album into a Playlist by building a select statement and passing it to
 * PlaylistRepository.readTracks.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.MediaTextUtils
import app.playlist.Playlist
import app.ui.ViewUtils

internal class AlbumTracksQuery(private val playlist: Playlist, private val album: String) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // The escaped album name is put inside the quoted literal and compared case-insensitively.
        // The file_name like '/%' filter keeps only tracks whose file name starts with '/'.
        // Playlist-only columns are filled with constants, and favorite counts the matching rows
        // in playlist 1.
        val sql = ViewUtils.concatThree("select track.id, file_name, artist, title, track.description, coverart_path, duration_text, 0 as position, 0 as bookmark_position, -1 as bookmark_playlist_id, 0 as created_date, track.published, track.disk_number, track.artist_art, track.album_art,  (select count(*) from playlist_track pt2 where pt2.playlist_id = 1 and pt2.track_id = track.id) as favorite, tags, download_status, license, provider, provider_id, modified from track where track.album collate nocase = '", MediaTextUtils.escapeSingleQuote(album), "' and file_name like '/%'")
        PlaylistRepository.readTracks(db, playlist, sql)
    }
}
