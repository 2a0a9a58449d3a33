package app.database

import android.content.Context
import app.actions.DbExecutors
import app.actions.WriteBlock
import kotlinx.coroutines.withContext

internal class TrackDurationUpdateTask(
    private val context: Context,
    private val trackId: Long
) {
    private val action = ApplyPlaylistCoroutine(trackId, context)

    suspend fun run(): Any? {
        val block = WriteBlock(context, null, action)
        // The write runs in DbExecutors.executor's context, and the caller suspends until the
        // block returns.
        return withContext(DbExecutors.executor, block)
    }
}
