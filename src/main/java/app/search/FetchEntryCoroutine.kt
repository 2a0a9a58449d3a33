/*
 * Rebuilds metadata for the browser adapter's current playlist as a transaction on the database
 * executor, and suspends the caller until it finishes.
 */
package app.search

import kotlinx.coroutines.withContext
import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.database.RebuildPlaylistMetadata

suspend fun fetchEntryCoroutine(
    context: Context,
    timestamp: Long,
    browser: ListFragment
) {
    val playlistId = browser.adapter.playlist.id
    val task = RebuildPlaylistMetadata(timestamp, playlistId)
    withContext(DbExecutors.executor) { TransactionBlock(context, task) }
}
