/*
 * Maps each row of a video cursor into a Track by fixed column positions, using the file path as
 * both id and cover art. Unlike AudioCursorReader, it neither checks files on disk nor closes the
 * cursor.
 */
package app.media.sync

import android.database.Cursor
import app.track.Track

class CursorItemReader(private val cursor: Cursor?) {

    fun read(): ArrayList<Track> {
        val items = ArrayList<Track>()

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val data = cursor.getString(3) ?: ""
                val modified = cursor.getLong(4)

                val item = Track()
                item.urlId = data
                item.title = cursor.getString(1) ?: ""
                item.artist = cursor.getString(6) ?: ""
                item.album = cursor.getString(5) ?: ""
                item.coverArt = data
                item.durationMs = cursor.getLong(2)
                item.published = modified
                // published and modified both take the same column-4 value.
                item.modified = modified

                items.add(item)
            } while (cursor.moveToNext())
        }

        return items
    }
}
