/*
 * Holds one browser row: a file or folder with its display text, source track, size and a duration
 * that starts at -1. Equality and hashing use only name, path, source and kind. Two items that
 * differ only in title, album, art or size therefore count as the same row. The companion holds
 * the MediaStore column lists for the audio and video queries.
 */
package app.browse

import android.provider.MediaStore
import app.util.PathUtils

class BrowserItem(
    val name: String,
    val path: String,
    private val coverArt: String,
    val source: TrackInfo?,
    val itemKind: ItemKind,
    val artistArt: String,
    val title: String,
    val album: String,
    val size: Long
) {
    /**
     * Stays -1 until a caller assigns a duration.
     */
    var duration = -1L

    /** The item's kind, file or folder, as the adapters read it. */
    val type: ItemKind get() = itemKind

    /**
     * A blank coverArt, including one that is only whitespace, falls back to a path that
     * PathUtils.coverArtPath derives from the item's path.
     */
    fun getCoverArt(): String {
        return if (coverArt.isBlank()) PathUtils.coverArtPath(path) else coverArt
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BrowserItem

        if (name != other.name) return false
        if (path != other.path) return false
        if (source != other.source) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Mixes the same four fields as equals with the usual 31 multiplier, and a null source adds 0,
     * so items that are equal also hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        return result
    }

    /**
     * The audio list has ALBUM_ID after DATE_MODIFIED and the video list does not, so from that
     * point on the column positions differ between the two.
     */
    companion object {
        /** Columns of the media store audio scan, in the order AudioCursorReader reads them. */
        val audioProjection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST
        )

        /** Columns of the media store video scan, in the order CursorItemReader reads them. */
        val videoProjection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Video.Media.ARTIST
        )
    }
}
