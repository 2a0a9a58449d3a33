/*
 * Queries MediaStore for video rows ordered by display name and reads them with CursorItemReader
 * on the IO dispatcher. The finally block closes the cursor after reading, and a SecurityException
 * yields an empty list.
 */
package app.media.sync

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import app.browse.BrowserItem
import app.actions2.Analytics
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import app.track.Track

class VideoQueryTask(private val context: Context) {

    suspend fun query(): ArrayList<Track> {
        var cursor: Cursor? = null
        try {
            val contentUri = if (Analytics.useModernMediaStore()) {
                MediaStore.Video.Media.getContentUri("external_primary")
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            // No selection is passed, so every video row on the chosen volume is returned.
            cursor = context.contentResolver.query(
                contentUri,
                BrowserItem.videoProjection,
                null,
                null,
                MediaStore.Video.Media.DISPLAY_NAME
            )
            // Copied into a val so the lambda captures a fixed reference.
            val finalCursor = cursor
            return withContext(Dispatchers.IO) { CursorItemReader(finalCursor).read() }
        } catch (e: SecurityException) {
            return arrayListOf()
        } finally {
            cursor?.close()
        }
    }
}
