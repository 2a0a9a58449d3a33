/*
 * Fills defaults for a playlist that has not been stored yet, then writes it through the given
 * SQLiteDatabase, first with upsertPlaylist and then with savePlaylist.
 */
package app.search

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import atradio.app.R
import app.database.PlaylistRepository
import app.playlist.Playlist

class SaveSearchToDbCoroutine(private val presenter: TrackListAdapter, private val track: Playlist,
        private val context: Context) : suspend (SQLiteDatabase) -> Unit
{

    override suspend fun invoke(db: SQLiteDatabase) {
    // An id of -1 marks an unsaved playlist; only then are a blank title and channel id filled in.
    if (track.id == -1L) {
                    if (track.title.isEmpty()) {
                        track.title = context.getString(R.string.search_results)
                    }
                    if (track.channelId.isEmpty()) {
                        // For a keyword search the channel id becomes the adapter's keyword.
                        track.channelId = if (presenter.isKeywordSearch) presenter.playlist.keyword else ""
                    }
                }
                PlaylistRepository.upsertPlaylist(db, track)
                PlaylistRepository.savePlaylist(context, db, track, true)
    }
}
