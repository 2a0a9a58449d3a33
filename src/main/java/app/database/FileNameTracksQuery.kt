/*
 * Loads the tracks whose file name contains a given fragment into a Playlist by building a select
 * statement and passing it to PlaylistRepository.readTracks.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.MediaTextUtils
import app.playlist.Playlist
import app.ui.ViewUtils

internal class FileNameTracksQuery(private val playlist: Playlist, private val fileName: String) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // The escaped fragment is wrapped in % on both sides. For example, song gives like
        // '%song%', which matches the fragment anywhere in file_name.
        val sql = ViewUtils.concatThree("select track.id, file_name, artist, title, track.description, coverart_path, duration_text, 0 as position, 0 as bookmark_position, -1 as bookmark_playlist_id, 0 as created_date, track.published, track.disk_number, track.artist_art, track.album_art,  (select count(*) from playlist_track pt2 where pt2.playlist_id = 1 and pt2.track_id = track.id) as favorite, tags, download_status, license, provider, provider_id, modified from track where track.file_name like '%", MediaTextUtils.escapeSingleQuote(fileName), "%'")
        PlaylistRepository.readTracks(db, playlist, sql)
    }
}
