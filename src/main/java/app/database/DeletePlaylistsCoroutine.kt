package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist

/**
 * Deletes the playlists of types 100 to 189 and 13 together with their track links, then clears
 * the search history.
 */
internal suspend fun SQLiteDatabase.deletePlaylistsCoroutine() {
    // Ids are collected first, so the cursor is closed before any delete runs.
    val pids: MutableList<Long> = ArrayList()
    rawQuery("select id from playlist where (type >= 100 and type <= 189) or type = 13", null)
        ?.use {
            if (it.moveToFirst()) {
                do {
                    pids.add(it.getLong(0))
                } while (it.moveToNext())
            }
        }

    pids.forEach { pid ->
        val playlist = Playlist(id = pid)
        PlaylistRepository.loadPlaylistTracks(this, playlist)
        for (t in playlist.tracks) {
            val trackId = t.trackId
            // Remove the track itself when it is not a local file and is linked to a single playlist
            execSQL(
                "delete from track where id in (select id from (select t.id, count(*) as total from"
                        + " track t inner join playlist_track pt on t.id = pt.track_id inner join playlist p"
                        + " on p.id = pt.playlist_id where t.id = " + trackId + " and t.file_name not like '/%' group by t.id having total = 1))"
            )
            // The link goes after the track delete, because that delete counts links and needs
            // this one present to see a total of 1.
            execSQL("delete from playlist_track where playlist_id=$pid and track_id=$trackId")
        }
        // The playlist row goes last, after all its links.
        execSQL("delete from playlist where id == $pid")
    }

    // Search history is cleared even when no playlist matched.
    execSQL("delete from search_history")
}
