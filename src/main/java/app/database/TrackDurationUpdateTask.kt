/*
 * Runs a write for one track on the DbExecutors dispatcher through WriteBlock, suspending the
 * caller until it returns.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.actions.DbExecutors
import app.actions.WriteBlock
import kotlinx.coroutines.withContext

internal class TrackDurationUpdateTask(
    private val context: Context,
    private val trackId: Long
) {
    /**
     * Created once per task; it calls applyPlaylistCoroutine on the database with the stored
     * context and track id.
     */
    private val action: suspend (SQLiteDatabase) -> Unit = { it.applyPlaylistCoroutine(context, trackId) }

    suspend fun run(): Any? {
        // WriteBlock's result is returned as is, typed Any?.
        return withContext(DbExecutors.executor) { WriteBlock(context, action) }
    }
}
