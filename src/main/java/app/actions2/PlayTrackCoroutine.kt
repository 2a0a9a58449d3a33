/*
 * Removes a track, identified by its path and offset, from the favorites playlist through a
 * transaction run on the database executor, then posts a RefreshEvent so subscribers reload.
 */
package app.actions2

import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.database.PlaylistRepository
import app.database.RemoveTrackFromPlaylistAction
import app.media.playlist.RefreshEvent
import com.at.MainActivity
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun playTrackCoroutine(path: String?, activity: MainActivity, offset: Long) {
    // A null path ends the call before the database is touched or any event is posted.
    val filepath = path ?: return
    var playlistId = PlaylistRepository.favoritesPlaylistId
    if (playlistId == -1L) {
        // When the cached favorites id is -1, the id is resolved through getSpecialPlaylistId
        // instead.
        playlistId = PlaylistRepository.getSpecialPlaylistId(activity, 15)
    }
    val action = RemoveTrackFromPlaylistAction(offset, playlistId, filepath)
    withContext(DbExecutors.executor) {
        TransactionBlock(activity, action)
    }

    // Posted only after the executor step has returned, back on the caller's context.
    val refreshEvent = RefreshEvent()
    EventBus.getDefault().post(refreshEvent)
}
