/*
 * Runs AddTracksByFieldTask inside TransactionBlock on the database executor with the new name, a
 * file URI from the record's title, the span-count field and the item's name.
 */
package app.library

import kotlinx.coroutines.withContext
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.database.AddTracksByFieldTask
import app.media3.MediaTextUtils
import app.tracks.TrackRecord

suspend fun RenameItemJob(
    adapter: OfflinePageAdapter,
    newName: String,
    position: Int
) {
    val context = adapter.context
    val items = adapter.items
    // A missing list or a null title yields an empty string before the URI conversion.
    val title = (items?.get(position) as TrackRecord?)?.title.orEmpty()
    val fileUri = MediaTextUtils.toFileUri(title)
    val name = adapter.getLowerCaseName(position)
    val field = when (adapter.spanCount) {
        4 -> "artist"
        3 -> "album"
        else -> "genre"
    }
    val task = AddTracksByFieldTask(newName, fileUri, field, name)
    withContext(DbExecutors.executor) {
        TransactionBlock(context, task)
    }
}
