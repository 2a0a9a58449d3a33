/*
 * Runs playlistSyncCoroutine with the given duration inside a WriteBlock on the database executor,
 * and posts a RefreshEvent on the default EventBus only after that write has finished.
 */
package app.actions2

import com.at.MainActivity
import app.database.playlistSyncCoroutine
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.media.playlist.RefreshEvent
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun refreshEvent(activity: MainActivity, duration: Long) {
    val executor = DbExecutors.executor

    withContext(executor) { WriteBlock(activity) { it.playlistSyncCoroutine(duration, activity) } }

    val refreshEvent = RefreshEvent()
    EventBus.getDefault().post(refreshEvent)
}
