package app.actions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions2.CrashReporter
import com.at.AtDbReadException

suspend fun readWithValue(context: Context, defaultValue: Any, fn: suspend (SQLiteDatabase) -> Any?): Any? {
    try {
        // Any exception from opening or from fn is reported, and defaultValue is returned. A null
        // that fn returns is passed through unchanged.
        val db = DatabaseHelper.lock.getDatabase(context).readableDatabase
        return fn(db)
    } catch (e:Exception) {
        CrashReporter.report(AtDbReadException(), true, CrashReporter.buildErrorDetails(e, false))
    }
    return defaultValue
}
