/*
 * Runs a suspending block inside a transaction on DatabaseHelper's writable database. Success
 * marks it so endTransaction commits; other exceptions are reported and swallowed, and the
 * unmarked transaction rolls back.
 */
package app.actions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions2.CrashReporter
import com.at.AtDbTransactionException
import kotlin.coroutines.cancellation.CancellationException

suspend fun TransactionBlock(context: Context, block: suspend (SQLiteDatabase) -> Unit) {
    DatabaseHelper.getInstance(context).writableDatabase.run {
        try {
            beginTransaction()
            block.invoke(this)
            setTransactionSuccessful()
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates; finally still ends, and so rolls
            // back, the transaction.
            throw e
        } catch (e: Exception) {
            CrashReporter.report(
                AtDbTransactionException(),
                true,
                CrashReporter.buildErrorDetails(e, false),
            )
        } finally {
            endTransaction()
        }
    }
}
