/*
 * Writes a playlist to a share file as tab-separated rows, one header row for the playlist and one
 * row per track. The work runs in order: bail out for a null or finishing Activity context, copy
 * the playlist, run the track filter on the copy on the database executor, then build the text.
 * The text is written either as plain text or as gzip bytes transformed by MediaUtils.xorInPlace.
 * If the filtered copy has no tracks, any existing file at the path is deleted instead.
 */
package app.feed2

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.actions2.CrashReporter
import app.alerts.DialogHelper
import app.database.ApplyTrackFilterCoroutine
import app.media3.FileUtils
import app.media3.MediaUtils
import app.media3.TimeUtils
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.track.Track
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.withContext

suspend fun PlaylistExportJob(context: Context?, sourcePlaylist: Playlist, prefix: String, compressOutput: Boolean) {
    if (context == null) {
        return
    }
    // A finishing or destroyed Activity, either the context itself or the base of a ContextWrapper
    // one level down, ends the export before any work.
    if (context is Activity) {
        if (context.isFinishing || context.isDestroyed) {
            return
        }
    } else if (context is ContextWrapper) {
        val baseContext = context.baseContext
        if (baseContext is Activity && (baseContext.isFinishing || baseContext.isDestroyed)) {
            return
        }
    }
    // New Track and Playlist objects are built field by field, so the filter step below replaces
    // or changes these rather than the caller's objects.
    val tracks = ArrayList<Track>(sourcePlaylist.tracks.size)
    for (track in sourcePlaylist.tracks) {
        tracks.add(
            Track(
                trackId = track.trackId,
                urlId = track.urlId,
                artist = track.artist,
                title = track.title,
                coverArt = track.coverArt,
                ytPlayListId = track.ytPlayListId,
                durationText = track.durationText,
                userFilter = track.userFilter,
                bookmarkPositionMs = track.bookmarkPositionMs,
                bookmarkPlaylistId = track.bookmarkPlaylistId,
                createdDate = track.createdDate,
                providerViews = track.providerViews,
                favorite = track.favorite,
                license = track.license,
                description = track.description,
                tags = track.tags,
                downloadStatus = track.downloadStatus,
                providerType = track.providerType,
                providerId = track.providerId,
                durationMs = track.durationMs,
                album = track.album,
                genre = track.genre,
                playCount = track.playCount,
                published = track.published,
                modified = track.modified,
                coverArtWeb = track.coverArtWeb,
                artistArtWeb = track.artistArtWeb,
                lyrics = track.lyrics
            )
        )
    }
    val playlist = Playlist(
        id = sourcePlaylist.id,
        providerId = sourcePlaylist.providerId,
        title = sourcePlaylist.title,
        coverArt = sourcePlaylist.coverArt,
        position = sourcePlaylist.position,
        continuation = sourcePlaylist.continuation,
        page = sourcePlaylist.page,
        type = sourcePlaylist.type,
        channelId = sourcePlaylist.channelId,
        description = sourcePlaylist.description,
        sortOrder = sourcePlaylist.sortOrder,
        keyword = sourcePlaylist.keyword,
        trackCount = sourcePlaylist.trackCount,
        typeFilter = sourcePlaylist.typeFilter,
        retentionMs = sourcePlaylist.retentionMs,
        tracks = tracks
    )
    // The share path is derived from the prefix plus the playlist's search title, and
    // compressOutput is passed along so the helper can choose the path for that format.
    val filePath1 =
        PlaylistHelper.buildSharePath(context, prefix + playlist.getSearchTitle(), compressOutput)
    // The header row holds a 1, the playlist title and the coverArt, tab-separated, with the
    // literal's indentation removed by PlaylistParsers.trimCommonIndent.
    val trimIndentText = PlaylistParsers.trimCommonIndent(
        "\n            1\t\t\t${playlist.title}\t${playlist.coverArt}\t\n            \n            "
    )
    // This must finish before the emptiness check, because the tracks written below are the ones
    // left on the copy after filtering.
    withContext(DbExecutors.executor) { DatabaseReadAction(context, ApplyTrackFilterCoroutine(playlist)) }
    if (playlist.tracks.isNotEmpty()) {
        var result = trimIndentText
        for (track in playlist.tracks) {
            // Provider types of 200 or less are recomputed with computeProviderType, and the
            // chosen value is used both to pick the URL and as the row's second column.
            var i = track.providerType
            if (track.providerType <= 200) {
                i = track.computeProviderType()
            }
            val urlForType = track.getUrlForType(i)
            // The duration written is parsed from durationText, not taken from durationMs.
            val formatDuration: Int = TimeUtils.parseDuration(track.durationText)
            val providerId = track.providerId
            // Each row reads url, type, artist, empty field, title, empty field, cover, duration,
            // providerId, ending in CRLF; for instance type 5 and artist A give a row starting
            // with the url, then a tab, 5, a tab and A.
            val sb = StringBuilder(result)
            sb.append(urlForType)
            sb.append('\t')
            sb.append(i)
            sb.append('\t')
            sb.append(track.artist)
            sb.append("\t\t")
            sb.append(track.title)
            sb.append("\t\t")
            sb.append(track.displayCoverArt)
            sb.append('\t')
            sb.append(formatDuration)
            sb.append('\t')
            sb.append(providerId)
            sb.append("\r\n")
            result = sb.toString()
        }
        val trimmedResult = result
        // Compressed output is the UTF-8 text gzipped in memory, then XORed in place with
        // MediaUtils.getXorKey before being written.
        if (compressOutput) {
            val bytes = trimmedResult.toByteArray(Charsets.UTF_8)
            var byteArray = ByteArray(0)
            try {
                val byteArrayOutputStream = ByteArrayOutputStream(bytes.size)
                val gzipOutputStream = GZIPOutputStream(byteArrayOutputStream)
                
                try {
                    gzipOutputStream.write(bytes)
                } finally {
                    // Closing the gzip stream writes its remaining data and trailer, so it must
                    // happen before toByteArray reads the buffer.
                    gzipOutputStream.close()
                }
    
                byteArrayOutputStream.close()
                byteArray = byteArrayOutputStream.toByteArray()
            } catch (e: IOException) {
                // After an IOException, byteArray stays empty, and that empty array still goes
                // through the XOR step and the write below.
                CrashReporter.report(e, false)
            }
    
            MediaUtils.xorInPlace(byteArray, MediaUtils.getXorKey())
            // An empty path skips writing without showing an error.
            if (filePath1.length != 0) {
                val file = File(filePath1)
                // If the file is missing and cannot be created, an error dialog is shown and the
                // export stops without writing.
                if (!file.exists() && !FileUtils.createFileIfMissing(file)) {
                    DialogHelper.showError()
                    return
                }
    
                try {
                    val fos = FileOutputStream(file)
                    fos.write(byteArray)
                    fos.close()
                } catch (e: IOException) {
                    CrashReporter.report(e, false)
                }
            }
        } else {
            if (filePath1 != null) {
                val file2 = File(filePath1)
                if (!file2.exists() && !FileUtils.createFileIfMissing(file2)) {
                    DialogHelper.showError()
                    return
                }
                try {
                    // createNewFile does nothing when the file already exists, and
                    // FileOutputStream then overwrites its contents.
                    file2.createNewFile()
                    val fos2 = FileOutputStream(file2)
                    val streamWriter = OutputStreamWriter(fos2)
                    streamWriter.append(trimmedResult)
                    // Closing the writer flushes its buffered text into fos2 before the stream
                    // itself is closed.
                    streamWriter.close()
                    fos2.flush()
                    fos2.close()
                } catch (e2: IOException) {
                    CrashReporter.report(e2, false)
                }
            }
        }
    } else {
        // A filter result with no tracks removes any earlier export at the same path rather than
        // leaving a file with only a header row.
        try {
            val file = File(filePath1)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
    }
}
