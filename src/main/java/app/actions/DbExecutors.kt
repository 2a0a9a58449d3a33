package app.actions

import android.content.Context
import wg.g1_2
import wg.j2_2
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object DbExecutors {

    // Backed by a single-thread scheduled executor
    val executor = g1_2(
        Executors.newScheduledThreadPool(
            1,
            j2_2(AtomicInteger())
        )
    )

    /**
     * Built from dataDir with a fixed databases folder and file name atplayer.db.
     */
    fun getDatabasePath(context: Context): String {
        return context.applicationInfo.dataDir + "/databases/atplayer.db"
    }
}
