/*
 * Passes DatabaseHelper's writable database to the block without a transaction, so writes made
 * before a failure stay. Other exceptions are reported and swallowed, while cancellation is
 * rethrown.
 */
package app.actions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions2.CrashReporter
import com.at.AtDbWriteException
import kotlin.coroutines.cancellation.CancellationException

suspend fun WriteBlock(context: Context, block: suspend (SQLiteDatabase) -> Unit) {
    try {
        block.invoke(DatabaseHelper.getInstance(context).writableDatabase)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        CrashReporter.report(
            AtDbWriteException(),
            true,
            CrashReporter.buildErrorDetails(e, false),
        )
    }
}
