/*
 * Runs an add-tracks task for the browser's current playlist and the given page number as a
 * transaction on the database executor.
 */
package app.search

import kotlinx.coroutines.withContext
import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.database.AddPlaylistTracksTask
import app.track.Track

suspend fun loadPageCoroutine(context: Context, pageNumber: String, browser: ListFragment) {
    val adapter  = browser.adapter
    val playlist = adapter.playlist
    // An empty playlist gives empty cover art; otherwise the first track's cover art is used.
    val coverArt = if (playlist.hasTracks()) (playlist.tracks[0] as Track).coverArt else ""
    val act = AddPlaylistTracksTask(playlist.id, pageNumber, coverArt)
    withContext(DbExecutors.executor) { TransactionBlock(context, act) }
}
