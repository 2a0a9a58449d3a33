/*
 * Creates a playlist named by the add request in one transaction on the database executor. Only
 * after that returns does it post a RefreshEvent on the default EventBus.
 */
package app.playlist2

import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.database.CreatePlaylistAction
import app.dialogs.PlaylistAddRequest
import app.media.playlist.RefreshEvent
import com.at.MainActivity
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class PlaylistEventJob(private val activity: MainActivity) {
    suspend operator fun invoke(eventInput: PlaylistAddRequest) {
        val name = eventInput.addedToNewPlaylistWithName
        withContext(DbExecutors.executor) { TransactionBlock(activity, CreatePlaylistAction(name)) }
        val event = RefreshEvent()
        EventBus.getDefault().post(event)
    }
}
