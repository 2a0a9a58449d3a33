package menus

import android.content.Context
import app.library.MetadataUpdateJob
import app.library.OfflinePageAdapter
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Adds the tracks of the offline page entry at [position] to the playlist [playlistId] (the one
 * last added to). [completion] is not used.
 */
class AddToLastPlaylistJob(
    private val context: Context,
    private val playlistId: Long,
    private val adapter: OfflinePageAdapter,
    private val position: Int,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        MetadataUpdateJob(context, playlistId, adapter, position)
    }
}
