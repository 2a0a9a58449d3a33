package app.database

import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.actions2.Analytics
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [LoadTracksBlock] for [tracks] inside a database transaction on the shared database executor.
 */
internal suspend fun CoroutineScope.saveTracksCoroutine(context: Context, tracks: List<*>) {
    // The whole LoadTracksBlock runs as one transaction on the shared executor, not on the
    // caller's dispatcher.
    Analytics.runWithContext(DbExecutors.executor, TransactionBlock(context, null, LoadTracksBlock(tracks)))
}
