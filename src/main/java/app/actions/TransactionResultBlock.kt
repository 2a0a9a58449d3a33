/*
 * Runs the block in a transaction and returns its value. The result stays defaultValue unless the
 * block returns normally. Other exceptions are reported, rolled back and swallowed, so callers
 * then receive defaultValue.
 */
package app.actions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions2.CrashReporter
import com.at.AtDbTransactionWithResultException
import kotlin.coroutines.cancellation.CancellationException

suspend fun <T> TransactionResultBlock(context: Context, defaultValue: T, block: suspend SQLiteDatabase.() -> T): T {
    var result = defaultValue
    DatabaseHelper.getInstance(context).writableDatabase.run {
        try {
            beginTransaction()
            result = block.invoke(this)
            setTransactionSuccessful()
        } catch (e: CancellationException) {
            // Cancellation still propagates, and finally rolls the transaction back.
            throw e
        } catch (e: Exception) {
            CrashReporter.report(
                AtDbTransactionWithResultException(),
                true,
                CrashReporter.buildErrorDetails(e, false),
            )
        } finally {
            endTransaction()
        }
    }
    return result
}
