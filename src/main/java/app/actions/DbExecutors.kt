/*
 * Holds the dispatcher for database work, which runs on one daemon thread so it never keeps the
 * process alive, and the database file path.
 */
package app.actions

import android.content.Context
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object DbExecutors {

    // Backed by a single-thread scheduled executor
    val executor = Executors.newScheduledThreadPool(1) { runnable ->
        Thread(runnable).apply { isDaemon = true }
    }.asCoroutineDispatcher()

    /**
     * Appends the fixed file location to the app's data directory, e.g. /data/x becomes
     * /data/x/databases/atplayer.db.
     */
    fun getDatabasePath(context: Context): String {
        return context.applicationInfo.dataDir + "/databases/atplayer.db"
    }
}
