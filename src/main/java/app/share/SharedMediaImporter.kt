/*
 * Imports a file shared into the app and plays it. The pending URI is filtered to audio or video
 * by the file name's mime type. The database is then checked for a track already stored at the
 * target path, and the content is copied into the music or video directory only when none exists.
 * The new track is recorded and queued ahead of the current playlist before playback starts.
 * Database work runs on DbExecutors.executor, while opening the playlist and starting playback run
 * on the main dispatcher.
 */
package app.share

import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.actions2.PlaybackController
import app.alerts.DialogHelper
import app.database.FileNameTracksQuery
import app.database.PlaylistDbInit
import app.media3.FileUtils
import app.media3.MediaStoreHelper
import app.media3.MediaTextUtils
import app.playlist.Playlist
import app.track.Track
import atradio.app.R
import com.at.AtEmptyUriException
import com.at.MainActivity
import files.PendingFile
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SharedMediaImporter {

    /**
     * PendingFile.uri is cleared before any check, so each shared URI is handled at most once,
     * even when the import returns early.
     */
    suspend fun MainActivity.importSharedMedia() {

    val uri = PendingFile.uri
    PendingFile.uri = Uri.EMPTY
    if (uri == Uri.EMPTY) return

    val fileName = FileUtils.getFileName(this, uri)
    if (fileName.isBlank()) return

    // the authority of the content uri names the app the file was shared from
    val match = Regex("content://([^/]*)/").find(uri.toString())
    val origin = match?.groupValues?.get(1) ?: ""
    val fromApp = origin.replace(".", "_")

    val mimeType = FileUtils.getMimeType(fileName)
    val isAudio = FileUtils.getMimeType(fileName).startsWith("audio")
    val isVideo = FileUtils.getMimeType(fileName).startsWith("video")

    // only audio/* or video/* are accepted
    if (!isAudio && !isVideo) {
        DialogHelper.postToastRes(this, R.string.app_supports_audio_video_files_only, 1)
        Analytics.logEvent(
            "share_from_not_supported",
            arrayOf(arrayOf("content_type", mimeType),
            arrayOf("source", fromApp),
            arrayOf("origin", uri.toString()))
        )
        return
    }

    // look for tracks already stored under the same path
    val dupPlaylist = Playlist()
    // The path is built the same way as the output file below, so an earlier import with the same
    // sanitized name is treated as already stored.
    val canonicalPath = File(if (isAudio) FileUtils.musicDir else FileUtils.videoDir, MediaTextUtils.sanitizeFileName(fileName)).absolutePath
    // The query is given dupPlaylist and the path, and the branch below treats a dupPlaylist that
    // is still empty as meaning no stored track.
    withContext(DbExecutors.executor) { DatabaseReadAction(this@importSharedMedia, FileNameTracksQuery(dupPlaylist, canonicalPath)) }

    if (dupPlaylist.tracks.isEmpty()) {
        val targetDir = if (isAudio) FileUtils.musicDir else FileUtils.videoDir
        val outFile = FileUtils.getOrCreateFile(
            File(targetDir, MediaTextUtils.sanitizeFileName(fileName)).path
        )

        val track = Track()
        track.urlId = outFile.absolutePath
        track.providerId = ""
        track.providerType = 20
        track.downloadStatus = 2
        track.title = fileName
        track.artist = ""
        // The track is added now so that, after a successful copy, the non-empty branch below
        // plays it.
        dupPlaylist.tracks.add(track)

        val copySuc: Boolean

        // Below API 29 the content is read through a file descriptor and written straight to the
        // file, which is then registered with the content provider.
        if (Build.VERSION.SDK_INT < 29) {
            var parcelFileDescriptor: ParcelFileDescriptor? = null
            var inputStream: FileInputStream? = null
            var outputStream: FileOutputStream? = null
            copySuc = try {
                parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")
                if (parcelFileDescriptor != null) {
                    inputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
                    outputStream = FileOutputStream(outFile)
                    FileUtils.copyStream(inputStream, outputStream)
                }
                true
            } catch (ioe: IOException) {
                CrashReporter.report(ioe, false)
                false
            } finally {
                closeQuietly(inputStream)
                closeQuietly(outputStream)
                closeQuietly(parcelFileDescriptor)
            }

            if (copySuc)
                MediaStoreHelper.addToContentProvider(this, track, track.artist, track.providerName)
        } else  {
            // From API 29 a pending MediaStore entry is inserted and written through its URI, and
            // it is finished only when the copy reports success.
            val scanFile = outFile.absolutePath ?: ""
            val partition = track.durationText
            val copyTo = MediaStoreHelper.insertPending(this, scanFile, partition, track.artist, track.artist, isAudio)
            // An empty URI means the insert produced no entry; the report carries the source, the
            // target and whether the file is audio.
            if (copyTo.uri == Uri.EMPTY) {
                val e = AtEmptyUriException()
                CrashReporter.report(
                    e,
                    true,
                    arrayOf(arrayOf("fromUri", uri.toString()),
                    arrayOf("toFile", outFile.absolutePath),
                    arrayOf("isMusic", isAudio.toString()))
                )
                DialogHelper.showError()
                return
            }
            val openOutputStream = contentResolver.openOutputStream(copyTo.uri)
            if (openOutputStream == null) {
                DialogHelper.showError()
                return
            }
            // use closes the stream whether the copy returns or throws.
            copySuc = openOutputStream.use { stream ->
                val copy = FileUtils.copyUri(this, uri, stream as FileOutputStream)
                if (copy)
                    MediaStoreHelper.finishPending(this, copyTo)
                copy
            }
        }

        // A failure in either path stops here, so no database record is written for a file that
        // was not copied.
        if (!copySuc) {
            DialogHelper.showError()
            return
        }

        withContext(DbExecutors.executor) { WriteBlock(this@importSharedMedia, PlaylistDbInit(track)) }
    }

    // This holds both when a stored track was found and when the new import succeeded.
    if (dupPlaylist.tracks.isNotEmpty()) {
        val track = dupPlaylist.tracks[0]
        val currentTracks = PlaybackController.playlist.tracks
        if (currentTracks.isNotEmpty())
            // The shared track stays first, with the current queue appended after it.
            dupPlaylist.tracks.addAll(currentTracks)
        PlaybackController.loadPlaylist(dupPlaylist, 1, 0, 0L)

        withContext(Dispatchers.Main) { openPlaylist(dupPlaylist) }

        withContext(Dispatchers.Main) { PlaybackController.startPlayback(this@importSharedMedia) }
    }

    // The event is logged only when no earlier return was taken.
    Analytics.logEvent("share_from_$fromApp")

    }

    // closes the stream, ignoring checked exceptions; runtime exceptions still propagate
    private fun closeQuietly(closeable: Closeable?) {
        // Null is accepted because an exception may occur before a stream is opened.
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: RuntimeException) {
            // Runtime exceptions are rethrown so that only checked exceptions from close are
            // ignored.
            throw e
        } catch (e: Exception) {
        }
    }
}
