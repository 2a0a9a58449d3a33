/*
 * Reads and writes the Android media store through the content resolver. Media is added in two
 * steps: insertPending or insertImage creates a row flagged pending and returns its values with
 * the new uri. Once the file is written, the caller passes that entry to finishPending or
 * publishPendingMedia, which clear the flag and update the row. Other functions look up a file
 * path, a media id or audio genres, and most report exceptions and fall back to an empty result.
 */
package app.media3

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.google.android.gms.analytics.HitBuilders
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.track.Track

object MediaStoreHelper {

private val GENRE_COLUMNS = arrayOf(MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME)

var genreCache: HashMap<Long, String> = HashMap()

fun addToContentProvider(context: Context, track: Track, artistName: String, albumName: String) {
    // On API 29 and later nothing is written.
    if (Build.VERSION.SDK_INT >= 29) return
    val values = ContentValues()
    values.put(MediaStore.Audio.Media.TITLE, track.title)
    val path = track.urlId
    val offset = if (path == null) -1 else path.indexOf("/storage/", 0)
    // keep the path from the /storage/ mount point on
    val filePath = if (path == null) "" else if (offset == -1) "" else path.substring(offset)
    values.put(MediaStore.Audio.Media.DATA, filePath)
    values.put(MediaStore.Audio.Media.ALBUM, albumName)
    values.put(MediaStore.Audio.Media.ARTIST, artistName)
    values.put(MediaStore.Audio.Media.IS_MUSIC, true)

    try {
        context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
    } catch (e: Exception) {
        CrashReporter.report(e, false)
        val action = "" + track.providerName + ";" + track.description + ";" + track.title
        val label = "" + track.urlId
        // the event is built but never sent
        HitBuilders.EventBuilder()
            .set("&ec", "addToContentProvider crash")
            .set("&ea", action)
            .set("&el", label)
    }
}

/**
 * Mutates the entry's own values to clear IS_PENDING and writes all of them back to its uri, so
 * other columns changed since the insert are updated too; failures are reported, not thrown.
 */
fun publishPendingMedia(context: Context, entry: MediaEntry) {
    val values = entry.values
    try {
        values.put(MediaStore.MediaColumns.IS_PENDING, false)
        context.contentResolver.update(entry.uri, values, null, null)
    } catch (e: Exception) {
        CrashReporter.report(e, false)
    }
}

/**
 * Returns the values with the new uri, or Uri.EMPTY when the insert throws or returns null.
 */
fun insertImage(context: Context, filepath: String): MediaEntry {
    var mediaStoreEntry: MediaEntry
    val values = ContentValues()
    var uri: Uri? = Uri.EMPTY
    var filename = MediaTextUtils.afterFirstSlash(filepath)
    // For /storage/emulated/0/Pictures/App/x.jpg the case-insensitive match is at 19, the rest
    // from 20 is Pictures/App/x.jpg, and cutting at its first slash leaves Pictures as
    // RELATIVE_PATH; a match at index 0 is ignored and the whole path is cut instead.
    val index = filepath.indexOf("/pictures", 0, true)
    var relPath = if (index > 0) filepath.substring(index + 1, filepath.length) else filepath
    relPath = relPath.substring(0, relPath.indexOf('/', 0))
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, relPath)
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
    values.put(MediaStore.MediaColumns.IS_PENDING, true)
    try {
        uri = context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        )
    } catch (e: Exception) {
        CrashReporter.report(e, false)
    }
    mediaStoreEntry = MediaEntry(values, uri ?: Uri.EMPTY)
    return mediaStoreEntry
}

fun finishPending(context: Context, entry: MediaEntry) {
    val values = entry.values
    // Release the "pending" status now that writing is finished.
    try {
        values.put(MediaStore.MediaColumns.IS_PENDING, false)
        context.contentResolver.update(
            entry.uri,
            values,
            null,
            null
        )
    } catch (e: Exception) {
        CrashReporter.report(e, false)
    }

}

/**
 * On a failed insert the uri stays Uri.EMPTY, and the error message and file path are also logged
 * as a share_error event.
 */
fun insertPending(
    context: Context,
    filepath: String,
    duration: String,
    artistName: String,
    albumName: String,
    isAudio: Boolean
): MediaEntry {
    val values = ContentValues()
    var uri: Uri = Uri.EMPTY
    var filename = MediaTextUtils.afterFirstSlash(filepath)
    val index = filepath.indexOf(if (isAudio) "/Music" else "/Movies", 0, true)
    var relPath = if (index > 0) filepath.substring(index + 1, filepath.length) else filepath
    // For /storage/emulated/0/Music/App/song.mp3 this leaves Music/App, since the cut is at the
    // last slash, unlike insertImage.
    relPath = relPath.substring(0, relPath.lastIndexOf('/'))
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
    // Written only above API 29; the parsed duration is scaled by 1000 for this millisecond
    // column.
    if (Build.VERSION.SDK_INT > 29) {
        values.put(MediaStore.MediaColumns.DURATION, TimeUtils.parseDuration(duration) * 1000)
    }
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, relPath)
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
    values.put(MediaStore.MediaColumns.IS_PENDING, true)
    values.put(MediaStore.MediaColumns.ALBUM, albumName)
    values.put(MediaStore.MediaColumns.ARTIST, artistName)
    if (isAudio) values.put(MediaStore.Audio.Media.IS_MUSIC, true)
    try {
        val mediaStoreUri =
            context.contentResolver.insert(
                if (isAudio) MediaStore.Audio.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values
            )
        if (mediaStoreUri != null) {
            uri = mediaStoreUri
        }
    } catch (e: Exception) {
        val params: Array<Array<String>> = arrayOf(
            arrayOf("sfe_error_message", e.message ?: ""), arrayOf("sfe_uri", filepath)
        )
        Analytics.logEvent("share_error", params)
        CrashReporter.report(e, false)
    }

    return MediaEntry(values, uri)

}


/**
 * Returns the first matching row's _data path, or an empty string when there is no row or the
 * query throws; the cursor is closed in finally on every path.
 */
fun getDataColumn(
    context: Context,
    uri: Uri,
    selection: String?,
    selectionArgs: Array<String>?
): String {
    var path = ""
    var cursor: Cursor? = null
    val column = "_data"
    val projection = arrayOf(column)

    try {
        cursor =
            context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndexOrThrow(column)
            path = cursor.getString(columnIndex)
        }
    } catch (e: Exception) {
        CrashReporter.report(e, false)
    } finally {
        SecureUtils.closeQuietly(cursor)
    }
    return path
}

/**
 * Column 0 is _ID and 1 is NAME, per GENRE_COLUMNS; rows with a null name are skipped, a null
 * cursor gives an empty map, and query exceptions reach the caller.
 */
fun queryGenreNames(context: Context): HashMap<Int, String> {
    return context.contentResolver.query(
        MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
        GENRE_COLUMNS, null, null, null
    )?.use { cursor ->
        val map = HashMap<Int, String>()
        for (i in 0 until cursor.count) {
            cursor.moveToPosition(i)
            val genre = cursor.getString(1)
            if (genre != null) {
                map[cursor.getInt(0)] = genre
            }
        }
        map
    } ?: hashMapOf()
}


/**
 * Returns the first row whose DATA equals path exactly, or -1 when the query returns null or
 * matches nothing.
 */
fun queryMediaIdByPath(context: Context, musicUri: Uri, path: String): Long {
    val projection =
        arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA)
    val query = "${MediaStore.Audio.Media.DATA}=?"
    val cursor = context.contentResolver.query(musicUri, projection, query, arrayOf(path), null)
        ?: return -1
    var rowId: Long = -1
    if (cursor.count > 0) {
        cursor.moveToFirst()
        val songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
        rowId = songId
    }
    cursor.close()
    return rowId
}

/**
 * Joins genre membership rows with queryGenreNames into audio id to genre name; an unknown genre
 * id gives an empty name, a track in several genres keeps the last row read, and a failed query
 * gives an empty map.
 */
fun loadGenres(context: Context): HashMap<Long, String> {
    val map = HashMap<Long, String>()

    val cursor: Cursor
    try {
        cursor = context.contentResolver.query(
            Uri.parse("content://media/external/audio/genres/all/members"),
            arrayOf(MediaStore.Audio.Genres.Members.AUDIO_ID, MediaStore.Audio.Genres.Members.GENRE_ID),
            null, null, null
        ) ?: return map
    } catch (e: Exception) {
        CrashReporter.report(e, false)
        return map

    }
    try {
        cursor.use { audioCursor ->
            val genresMap = queryGenreNames(context)
            for (i in 0 until audioCursor.count) {
                audioCursor.moveToPosition(i)
                val genreName = genresMap[audioCursor.getInt(1)] ?: ""
                val audioId = audioCursor.getLong(0)
                map[audioId] = genreName
            }
        }
    } catch (e: Exception) {
        CrashReporter.report(e, false)
    }
    return map
}
}
