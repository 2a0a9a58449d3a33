package app.database

import android.database.sqlite.SQLiteDatabase
import app.track.Track

/**
 * Replaces the tracks of the playlist in historyPlaylistId, or else of type 16, with tracks.
 */
internal class ReplacePlaylistTracksTask(
    private val tracks: List<Track>,
) {
    fun execute(db: SQLiteDatabase) {
        // Without a cached id, the playlist of type 16 is looked up.
        val targetId = PlaylistRepository.historyPlaylistId.takeIf { it != -1L }
            ?: PlaylistRepository.getPlaylistIdByType(db, 16)
        PlaylistRepository.replacePlaylistTracks(db, targetId, tracks)
    }
}
