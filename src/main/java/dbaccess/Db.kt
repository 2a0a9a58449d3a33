package dbaccess

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions.DbExecutors
import app.actions.WriteBlock
import kotlinx.coroutines.withContext

/**
 * Database work run on the database thread.
 */
object Db {

    /**
     * Runs [block] with the writable database on the database thread, outside a transaction: what
     * it wrote before a failure stays, and the failure is reported, not rethrown.
     */
    suspend fun withDatabase(context: Context, block: suspend (SQLiteDatabase) -> Unit) {
        withContext(DbExecutors.executor) {
            WriteBlock(context, block)
        }
    }
}
