package app.actions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.withContext

/** Database reads and writes run on the database thread ([DbExecutors.executor]). */
object DbCalls {

    /** The value [fn] reads, or [defaultValue] when the read fails ([DatabaseReadWithValue]). */
    suspend fun <T> query(context: Context, defaultValue: T, fn: suspend (SQLiteDatabase) -> T): T =
        withContext(DbExecutors.executor) { DatabaseReadWithValue(context, defaultValue, fn) }

    /** Runs the write [fn]; a failure is reported, not thrown ([WriteBlock]). */
    suspend fun run(context: Context, fn: suspend (SQLiteDatabase) -> Unit) {
        withContext(DbExecutors.executor) { WriteBlock(context, fn) }
    }
}
