/*
 * Runs a suspend block against the shared readable database. Any failure other than cancellation
 * is reported as a read error and swallowed, so the caller gets no signal.
 */
package app.actions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions2.CrashReporter
import com.at.AtDbReadException
import kotlin.coroutines.cancellation.CancellationException

suspend fun DatabaseReadAction(context: Context, fn: suspend (SQLiteDatabase) -> Unit) {
    try {
        val db = DatabaseHelper.getInstance(context).readableDatabase
        fn(db)
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation propagates normally.
        throw e
    } catch (e:Exception) {
        CrashReporter.report(AtDbReadException(), true, CrashReporter.buildErrorDetails(e, false))
    }
}
