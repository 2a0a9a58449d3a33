/*
 * Clears stored data on the database executor and then tells the user. When searchMode is true it
 * runs deletePlaylistsCoroutine, otherwise resetPlaylistCoroutine. After the write it publishes a
 * fresh HistoryRepository and shows a toast on the main thread.
 */
package app.media3

import app.alerts.DialogHelper
import android.content.Context
import atradio.app.R
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.database.deletePlaylistsCoroutine
import app.database.resetPlaylistCoroutine
import app.media.playlist.HistoryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun appStartupInit(context: Context, searchMode: Boolean) {
    if (searchMode) {
        withContext(DbExecutors.executor) { WriteBlock(context) { it.deletePlaylistsCoroutine() } }
    } else {
        withContext(DbExecutors.executor) { WriteBlock(context) { it.resetPlaylistCoroutine() } }
    }
    val repository = HistoryRepository()
    // Posting it sticky means subscribers that register later still receive this new repository.
    EventBus.getDefault().postSticky(repository)
    // The toast is shown on the main thread because it touches the UI; its text matches the branch
    // taken above.
    withContext(Dispatchers.Main) {
        val label = context.getString(if (searchMode) R.string.search_history_cleared else R.string.watch_history_cleared)
        DialogHelper.postToastWithStyle(context, 0, label)
    }
}
