package app.search

import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.actions2.Analytics
import app.database.RebuildPlaylistMetadata

/**
 * Hands the rebuild, wrapped in a transaction, to the IO executor instead of running it here.
 */
suspend fun fetchEntryCoroutine(
    context: Context,
    timestamp: Long,
    browser: ListFragment
) {
    val playlistId = browser.adapter.playlist.id
    val task = RebuildPlaylistMetadata(timestamp, playlistId)
    val tx = TransactionBlock(context, task = task)
    Analytics.executeOn(DbExecutors.io(), tx)
}
