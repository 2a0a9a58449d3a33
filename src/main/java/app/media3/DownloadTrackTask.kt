/*
 * Downloads a track's remote media over HTTP into local storage, saves the resulting tagged
 * "url_T:_path" string on the track and in the database, and fetches cover art. run() resolves the
 * request url and picks an OkHttp client from the NetworkHelper, optionally adding a user-agent
 * interceptor, and retries once after a 403. On a 200 it builds a file name and folder from the
 * track's kind, then writes the body through a pending MediaStore entry on API 29+ or straight to
 * a file below that. Non-200 codes show a toast on the live activity and report a typed exception.
 * Other failures are reported with a connectivity check.
 */
package app.media3

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import atradio.app.R
import com.at.BaseApplication
import com.at.util.AtDownloadException
import com.at.util.AtDownloadForbiddenException
import com.at.util.AtDownloadInternalErrorException
import com.at.util.AtDownloadNotFoundException
import com.at.util.AtDownloadStoreToCardException
import app.actions.DbCalls
import app.database.TrackQueries
import java.io.File
import app.util.PathUtils
import java.io.IOException
import java.io.OutputStream
import javax.net.ssl.SSLHandshakeException
import app.track.Track
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import app.core.AppContext
import app.actions2.CrashReporter
import app.alerts.DialogHelper

/**
 * context may be null, and every database, MediaStore and image step below is skipped without it;
 * downloadFlag decides whether a per-url user agent is attached.
 */
internal class DownloadTrackTask(
    private val track: Track,
    private val context: Context?,
    private val path: String,
    private val helper: NetworkHelper,
    private val downloadFlag: Boolean,
) {
    /**
     * On the early exits an empty string comes back; result is set only once the write step has
     * passed, and that includes the case where the file already existed and no bytes were written.
     */
    suspend fun run(): String {
        var url = path
        var result = ""
        val imageUrl = track.imageUrl
        // The artist image url is read before any network work because it is needed later for the
        // image step; a null query result becomes "".
        val artistImageUrl = if (context == null) {
            ""
        } else {
            DbCalls.query(context, "", TrackQueries.artistImageUrl(track.url)) ?: ""
        }

        // Declared outside the try so the outer finally can close whichever response body is
        // current.
        var response: Response? = null
        try {
            // a tagged path carries the local file after the remote url
            if (url.contains("_T:_")) {
                url = MediaTextUtils.extractIdPrefix(url)
            }
            val request = Request.Builder().url(url).build()
            // The helper chooses the client per url; when downloadFlag is true, a copy of it is
            // made so that the shared client gets no extra interceptor.
            var client = helper.clientFor(url)
            val userAgent: String
            if (downloadFlag) {
                val builder = client.newBuilder()
                userAgent = MediaTextUtils.userAgentFor(url)
                builder.interceptors().add(UserAgentInterceptor(userAgent))
                client = builder.build()
            } else {
                // Stays empty without downloadFlag but is still sent in the error reports below.
                userAgent = ""
            }
            response = client.newCall(request).execute()
            // The 403 is reported with the user-agent details first; the old body is then closed
            // so its connection is released before the retry replaces response.
            if (response.code == 403) {
                CrashReporter.report(
                    AtDownloadForbiddenException(),
                    true,
                    arrayOf(
                        arrayOf("response", response.code.toString()),
                        arrayOf("customUserAgent", downloadFlag.toString()),
                        arrayOf("customUserAgentValue", userAgent),
                    ) + helper.trackParams(track),
                )
                // retry once with a blank user agent
                SecureUtils.closeQuietly(response.body)
                val builder = client.newBuilder()
                builder.interceptors().add(UserAgentInterceptor(" "))
                // The retry's code is not checked here: a 200 goes to the download branch and any
                // other code goes to the error branch.
                response = builder.build().newCall(request).execute()
            }

            if (response.code == 200) {
                try {
                    // Name precedence: recording gives "title.mp3"; album info gives e.g. "Song -
                    // Artist - Album.mp3"; otherwise the name is derived from the response.
                    val fileName = if (track.isRecording) {
                        track.title + ".mp3"
                    } else if (track.hasAlbumInfo) {
                        track.title + " - " + track.artist + " - " + track.album + ".mp3"
                    } else {
                        MediaTextUtils.fileNameFor(response, track)
                    }
                    // Returning here still runs the outer finally, which closes the response body.
                    if (fileName.isBlank()) {
                        DialogHelper.showToast(context, R.string.cannot_download_url)
                        return ""
                    }
                    val safeName = PathUtils.toFileName(PathUtils.normalizeName(fileName))
                    // If sanitising leaves nothing, the title plus the current millisecond count
                    // is used, e.g. "Song" + millis + ".mp3".
                    val localName = if (!safeName.isBlank()) {
                        safeName
                    } else {
                        track.title + System.currentTimeMillis() + ".mp3"
                    }
                    // The mime type of the sanitised name picks the audio or the video download
                    // directory.
                    val isAudio = !FileUtils.getMimeType(safeName).startsWith("video")

                    val folder: String
                    val coverName: String
                    // Only podcasts get a cover name, from the file name with its extension
                    // swapped, e.g. "Ep 1.mp3" becomes "Ep 1.jpg".
                    if (track.isRecording) {
                        folder = FileUtils.defaultDir()
                        coverName = ""
                    } else if (track.isPodcast) {
                        var podcastName = track.artist
                        // With no artist, the title becomes the folder name with every "Podcast: "
                        // removed, e.g. "Podcast: Daily" becomes "Daily"; if both are blank, the
                        // default dir is used.
                        if (podcastName.isBlank() && !track.title.isBlank()) {
                            podcastName = track.title
                            if (podcastName.contains("Podcast: ")) {
                                podcastName = podcastName.replace("Podcast: ", "")
                            }
                        }
                        folder = if (podcastName.isBlank()) {
                            FileUtils.defaultDir()
                        } else {
                            MediaTextUtils.downloadDir("", podcastName, isAudio)
                        }
                        coverName = PathUtils.removeExtension(safeName) + ".jpg"
                    } else if (track.isDropbox) {
                        // The parent path of the Dropbox url, minus a leading slash, is nested
                        // under "Dropbox", e.g. "/Music/a.mp3" gives "Music".
                        var dropboxFolder = MediaTextUtils.beforeLastSlash(track.url)
                        if (dropboxFolder.startsWith("/")) {
                            dropboxFolder = dropboxFolder.substring(1)
                        }
                        folder = MediaTextUtils.downloadDir("Dropbox", dropboxFolder, isAudio)
                        coverName = ""
                    } else {
                        folder = MediaTextUtils.downloadDir(track.title, "", isAudio)
                        coverName = ""
                    }

                    // The trailing slash lets the file, cover and artist image names be appended
                    // directly.
                    val directory = PathUtils.withTrailingSlash(folder)
                    val filePath = directory + localName
                    val file = FileUtils.getOrCreateFile(filePath)
                    var sink: BufferedSink? = null
                    try {
                        // On API 29+ new files go through MediaStore, which needs a context; with
                        // no context and no file, nothing can be written.
                        if (Build.VERSION.SDK_INT >= 29) {
                            if (!file.exists() && context == null) {
                                return ""
                            }
                            if (!file.exists() && context != null) {
                                val entry = MediaStoreHelper.insertPending(
                                    context, filePath, track.subtitle, track.title, track.title, isAudio,
                                )
                                // openOutputStream may return null, and that is reported as a
                                // storage failure.
                                val stream: OutputStream? = context.contentResolver.openOutputStream(entry.uri)
                                if (stream == null) {
                                    CrashReporter.report(
                                        AtDownloadStoreToCardException(),
                                        true,
                                        arrayOf(arrayOf("uri", entry.uri.toString())) + helper.trackParams(track),
                                    )
                                    return ""
                                }
                                // The sink is closed before finishPending so all bytes are flushed
                                // before the entry stops being pending; the closeQuietly in
                                // finally then repeats the close.
                                sink = stream.sink().buffer()
                                sink.writeAll(response.body!!.source())
                                sink.close()
                                MediaStoreHelper.finishPending(context, entry)
                            }
                        } else if (!file.exists()) {
                            // Below API 29 the sink stays open until the finally block, whose
                            // close flushes the buffer.
                            sink = file.sink().buffer()
                            sink.writeAll(response.body!!.source())
                        }

                        track.markDownloaded()
                        // The track url, "_T:_", then the file path: the same tagged form that the
                        // start of run() strips.
                        result = track.url + "_T:_" + file.path
                        // Non-Dropbox tracks store the tagged path on the track and in the
                        // database; Dropbox tracks are only marked downloaded.
                        if (!track.isDropbox) {
                            track.updateLocalPath(result)
                            if (context != null) {
                                DbCalls.run(context, TrackQueries.updateLocalPath(track.id, result))
                            }
                        } else if (context != null) {
                            DbCalls.run(context, TrackQueries.markDropboxDownloaded(track.id))
                        }

                        DialogHelper.showToast(context, R.string.file_downloaded_for_offline_listening)
                        // On API 29+ only podcasts get a cover, saved through the helper; below
                        // that, only tracks with a cover name reach the image branch, and each
                        // image is fetched only if its file is missing.
                        if (Build.VERSION.SDK_INT >= 29) {
                            if (track.isPodcast) {
                                val coverPath = directory + coverName
                                if (context != null) {
                                    helper.saveImage(context, imageUrl, coverPath)
                                }
                            }
                        } else if (!track.isDropbox && !coverName.isBlank()) {
                            val coverPath = directory + coverName
                            if (!File(coverPath).exists()) {
                                helper.downloadImage(imageUrl, coverPath)
                            }
                            val artistImagePath = directory + "artist.jpg"
                            if (!File(artistImagePath).exists()) {
                                if (!PathUtils.isEmptyUrl(artistImageUrl)) {
                                    helper.downloadImage(artistImageUrl, artistImagePath)
                                }
                            }
                            if (context != null) {
                                // The image paths are recorded whether or not the images were
                                // fetched in this run.
                                DbCalls.run(
                                    context,
                                    TrackQueries.updateImages(
                                        filePath, artistImagePath, coverPath, artistImageUrl, imageUrl,
                                    ),
                                )
                            }
                        }
                    } catch (e: IOException) {
                        // A failed write is reported with its path, and the partial file is
                        // deleted so a later run does not treat it as already downloaded.
                        CrashReporter.report(e, true, arrayOf(arrayOf("path", filePath)) + helper.trackParams(track))
                        file.delete()
                    } finally {
                        SecureUtils.closeQuietly(sink)
                    }
                } catch (e: OutOfMemoryError) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                    // be reported instead of escaping.
                    CrashReporter.report(e, true, helper.trackParams(track))
                } catch (e: Exception) {
                    CrashReporter.report(e, true, helper.trackParams(track))
                }
            } else {
                val error: Exception
                // 404, 500/503 and other codes each get their own toast and exception type; the
                // toast is shown only while the current activity is alive.
                if (response.code == 404) {
                    val activity: Activity? = BaseApplication.currentActivity()
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        DialogHelper.showToast(activity, R.string.cannot_download_file_not_found)
                    }
                    error = AtDownloadNotFoundException()
                } else if (response.code == 500 || response.code == 503) {
                    val activity: Activity? = BaseApplication.currentActivity()
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        DialogHelper.showToast(activity, R.string.cannot_download_server_error)
                    }
                    error = AtDownloadInternalErrorException()
                } else {
                    val activity: Activity? = BaseApplication.currentActivity()
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        DialogHelper.showToast(activity, R.string.cannot_download_file)
                    }
                    error = AtDownloadException()
                }
                CrashReporter.report(
                    error,
                    true,
                    arrayOf(
                        arrayOf("response", response.code.toString()),
                        arrayOf("customUserAgent", downloadFlag.toString()),
                        arrayOf("customUserAgentValue", userAgent),
                    ) + helper.trackParams(track),
                )
            }
        } catch (e: SSLHandshakeException) {
            // SSLHandshakeException is an IOException, so it must come before the general catch;
            // it is reported without track details and shows no toast.
            CrashReporter.report(e)
        } catch (e: Exception) {
            // With no context, the application context is used; "connectivity" is the
            // ConnectivityManager service name, and a null active network counts as offline.
            val ctx = context ?: AppContext.appContext
            val manager = ctx?.getSystemService("connectivity") as ConnectivityManager?
            val connected = manager?.activeNetworkInfo != null
            if (!connected) {
                DialogHelper.showGlobalToast(R.string.no_internet_connection_try_again)
            }
            // only report failures that happen while a network is available
            if (connected) {
                CrashReporter.report(e, true, helper.trackParams(track))
            } else {
                CrashReporter.report(e)
            }
        } finally {
            // Closes the body of the current response, which is the retry's after a 403, since the
            // first body was closed before the retry.
            SecureUtils.closeQuietly(response?.body)
        }
        return result
    }
}
