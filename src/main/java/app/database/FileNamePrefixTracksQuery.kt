/*
 * Loads the tracks whose file name begins with a given prefix into a Playlist by building a select
 * statement and passing it to PlaylistRepository.readTracks.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.MediaTextUtils
import app.playlist.Playlist
import app.ui.ViewUtils

internal class FileNamePrefixTracksQuery(private val playlist: Playlist, private val fileNamePrefix: String) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // A % is appended after the escaped prefix. For example, the prefix /music/ gives like
        // '/music/%', which matches every file under that path, with no check that the file name
        // starts with '/'.
        val sql = ViewUtils.concatThree("select track.id, file_name, artist, title, track.description, coverart_path, duration_text, 0 as position, 0 as bookmark_position, -1 as bookmark_playlist_id, 0 as created_date, track.published, track.disk_number, track.artist_art, track.album_art,  (select count(*) from playlist_track pt2 where pt2.playlist_id = 1 and pt2.track_id = track.id) as favorite, tags, download_status, license, provider, provider_id, modified from track where track.file_name like '", MediaTextUtils.escapeSingleQuote(fileNamePrefix), "%' ")
        PlaylistRepository.readTracks(db, playlist, sql)
    }
}
