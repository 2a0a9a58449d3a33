/*
 * Shows the bookmarks on the main dispatcher, using the queue playlist id, or special playlist 17
 * when that id is -1.
 */
package app.search

import kotlinx.coroutines.withContext
import app.coroutines.MainDispatcherHolder
import app.database.PlaylistRepository
import com.at.MainActivity

suspend fun startupCoroutine(activity: MainActivity) {
    var id: Long = PlaylistRepository.queuePlaylistId
    if (id == -1L) {
        id = PlaylistRepository.getSpecialPlaylistId(activity, 17)
    }
    val bookmarkId = id
    withContext(MainDispatcherHolder.getMain()) { showBookmarksCoroutine(activity, bookmarkId) }
}
