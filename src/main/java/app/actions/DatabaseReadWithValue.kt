/*
 * Runs a suspend block against the readable database and returns its result. On any failure except
 * cancellation, it reports a read error and returns defaultValue.
 */
package app.actions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions2.CrashReporter
import com.at.AtDbReadException
import kotlin.coroutines.cancellation.CancellationException

suspend fun <T> DatabaseReadWithValue(context: Context, defaultValue: T, fn: suspend (SQLiteDatabase) -> T): T {
    try {
        val db = DatabaseHelper.getInstance(context).readableDatabase
        return fn(db)
    } catch (e: CancellationException) {
        throw e
    } catch (e:Exception) {
        CrashReporter.report(AtDbReadException(), true, CrashReporter.buildErrorDetails(e, false))
    }
    // Reached only after a non-cancellation exception was caught and reported.
    return defaultValue
}
