/*
 * Queries MediaStore for audio and hands the cursor to AudioCursorReader on the IO dispatcher. The
 * selection and content URI depend on Analytics.useModernMediaStore: the modern form reads the
 * primary external volume, also accepts audiobooks, and drops trashed and pending rows. Both forms
 * require a non-empty title.
 */
package app.media.sync

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import app.browse.BrowserItem
import app.actions2.Analytics
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import app.actions2.CrashReporter
import app.track.Track

class AudioQueryTask(private val context: Context) {

    suspend fun query(): ArrayList<Track> {
        val contentResolver = context
        val selection = if (Analytics.useModernMediaStore()) {
            "(is_music != 0\n OR is_audiobook = 1\n OR is_podcast = 1)\n AND is_trashed != 1\n AND is_pending != 1\n AND title != ''"
        } else {
            "(is_music != 0\n OR is_podcast = 1)\n AND title != ''"
        }
        // Rows come sorted by the MediaStore title key, and the reader keeps that order.
        val sortOrder = "title_key"

        val cursor: Cursor? = try {
            val contentUri = if (Analytics.useModernMediaStore()) {
                MediaStore.Audio.Media.getContentUri("external_primary")
            } else {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            contentResolver.contentResolver.query(contentUri, BrowserItem.audioProjection, selection, null, sortOrder)
        } catch (e: SecurityException) {
            CrashReporter.report(e, false)
            // null cursor will be passed
            return withContext(Dispatchers.IO) { AudioCursorReader(contentResolver, null).read() }
        }

        return withContext(Dispatchers.IO) { AudioCursorReader(contentResolver, cursor).read() }
    }
}
