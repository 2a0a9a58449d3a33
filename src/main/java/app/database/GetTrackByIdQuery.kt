/*
 * Looks up one track by an id given as text, trimmed first; EmptyTrack.INSTANCE comes back when
 * the text is not a number or no row matches.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.playlist.Playlist
import app.track.EmptyTrack
import app.track.Track

internal class GetTrackByIdQuery(
    private val id: String,
) {
    fun execute(db: SQLiteDatabase): Track {
        val trackId = id.trim().toLongOrNull() ?: return EmptyTrack.INSTANCE
        val pl = Playlist()
        PlaylistRepository.readTracks(db, pl, "select * from track where id = $trackId")
        return if (pl.hasTracks()) pl.tracks.get(0) else EmptyTrack.INSTANCE
    }
}
