/*
 * Turns rows of a MediaStore audio cursor into Track objects, reading columns by fixed position,
 * so the caller's projection must keep that column order. Genres come from a cache shared on
 * MediaStoreHelper. Rows whose file is missing on disk are dropped, and the reader closes the
 * cursor itself.
 */
package app.media.sync

import android.content.Context
import android.database.Cursor
import app.media3.MediaStoreHelper
import app.media3.MediaTextUtils
import app.track.Track
import java.io.File

class AudioCursorReader(private val context: Context, private val cursor: Cursor?) {

    fun read(): ArrayList<Track> {
        val items = ArrayList<Track>()

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val mediaStoreId = cursor.getLong(0)
                val dateModified = cursor.getLong(4)
                // The cover is the album-art content URI built from the row id, so id 42 gives
                // .../audio/media/42/albumart.
                val coverArt = "content://media/external/audio/media/$mediaStoreId/albumart"

                val item = Track()
                item.urlId = cursor.getString(3) ?: ""
                item.title = MediaTextUtils.unescapeAmp(cursor.getString(1))
                item.artist = MediaTextUtils.unescapeAmp(cursor.getString(7))
                item.album = MediaTextUtils.unescapeAmp(cursor.getString(6))
                item.coverArt = coverArt
                item.durationMs = cursor.getLong(2)
                item.published = dateModified
                item.modified = dateModified

                // the genre table is loaded once and then served from the cache
                val genreMap = synchronized(MediaStoreHelper) {
                    if (MediaStoreHelper.genreCache.isEmpty()) {
                        MediaStoreHelper.genreCache = MediaStoreHelper.loadGenres(context)
                    }
                    MediaStoreHelper.genreCache
                }
                item.genre = genreMap[mediaStoreId] ?: ""

                // Rows whose path no longer exists on disk are skipped.
                if (File(item.urlId).exists()) {
                    items.add(item)
                }
            } while (cursor.moveToNext())
        }

        cursor?.close()

        return items
    }
}
