/*
 * Deletes a MediaStore item and looks up a file's MediaStore _id by its path. When a delete is
 * refused with a RecoverableSecurityException, deleteMedia stores the uri awaiting consent in this
 * object's shared fields before it launches the system consent request.
 */
package app.media3

import android.app.RecoverableSecurityException
import android.net.Uri
import android.provider.MediaStore
import app.core.AppContext
import app.track.Track
import app.ui.ViewUtils
import com.at.MainActivity

object MediaFileUtils {
    /**
     * Cleared by deleteMedia whenever it launches a consent request.
     */
    var pendingCallback: Track? = null
    var pendingDeleteUri: Uri? = null

    // When the system asks for user consent, launches that request and remembers the uri.
    @JvmStatic
    fun deleteMedia(activity: MainActivity, uri: Uri) {
        // If AppContext.context is null, the safe calls skip the delete silently; exceptions other
        // than RecoverableSecurityException propagate to the caller.
        try {
            val context = AppContext.context
            val resolver = context?.applicationContext?.contentResolver
            resolver?.delete(uri, null, null)
        } catch (exception: RecoverableSecurityException) {
            val actionIntent = exception.userAction.actionIntent
            val i = actionIntent.intentSender
            pendingDeleteUri = uri
            pendingCallback = null
            // The consent result returns to the activity under request code 25003.
            activity.startIntentSenderForResult(i, 25003, null, 0, 0, 0, null)
        }
    }

    @JvmStatic
    fun findMediaId(activity: MainActivity, mediaType: MediaType, path: String): Long {
        val processedPath = if (path.contains("_T:_", false)) {
            MediaTextUtils.extractIdSuffix(path)
        } else {
            path
        }
        // Any type other than AUDIO is looked up in the video table, not just video.
        val contentUri = if (mediaType == MediaType.AUDIO) {
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        val selection = ViewUtils.concatThree("_data = '", MediaTextUtils.escapeSingleQuote(processedPath), "'")
        val projection = if (mediaType == MediaType.AUDIO) {
            arrayOf("_id", "_display_name")
        } else {
            arrayOf("_id", "_display_name")
        }
        val contentResolver = activity.contentResolver
        // Stays -1 when the query returns no cursor or no row matches; if several rows match, only
        // the first row's _id is returned.
        var id = -1L
        val cursor = contentResolver.query(contentUri, projection, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val idColumnIndex = cursor.getColumnIndex("_id")
                id = cursor.getLong(idColumnIndex)
            }
        }
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
        return id
    }
}
