package app.library

import android.content.Context
import android.provider.MediaStore
import java.io.File

/** Lookups in the device's media store for the offline page. */
object MediaContentUtils {

    /** The media store id of the audio file at [path]; -1 when the store doesn't know it. */
    fun getTrackIdFromPath(path: String?, context: Context): Long {
        if (path.isNullOrBlank()) return -1L
        @Suppress("DEPRECATION")
        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.Media._ID),
            "${MediaStore.Audio.Media.DATA} = ?",
            arrayOf(path),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getLong(0)
        }
        return -1L
    }

    /** The cover file kept in the app's cache for the track with media store id [trackId]. */
    fun getAlbumArtFile(trackId: Long): File =
        File(app.core.AppContext.context?.cacheDir, "album_art_$trackId.jpg")
}
