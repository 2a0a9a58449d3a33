/*
 * Runs blocking OkHttp downloads that save a response body to a file or a media-store image, read
 * it into a byte array, or return the open response, with suspend wrappers that move work onto the
 * IO dispatcher. clientFor derives a per-call client from the shared client by adding the
 * interceptor picked by URL prefix. fetchResponse and fetchBytes use that derived client, while
 * the two save paths use the shared client directly. I/O failures are reported to CrashReporter
 * and not rethrown. An SSL handshake failure also posts a toast about the device date and time and
 * calls postOnMainThread on the main activity while it is alive.
 */
package app.media3

import app.alerts.DialogHelper
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.actions2.CrashReporter
import app.core.AppContext
import app.media3.FileUtils.getOrCreateFile
import app.media3.MediaUtils.isContextAlive
import app.media3.MediaUtils.isNetworkAvailable
import app.media3.MediaUtils.postOnMainThread
import app.media3.SecureUtils.closeQuietly
import app.track.Track
import app.media3.YoutubeConfig as YouTube
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import javax.net.ssl.SSLHandshakeException

class NetworkHelper {

    /**
     * Shared base client; every client from clientFor is built from it with newBuilder, so they
     * share its connection pool and dispatcher.
     */
    val client = OkHttpClient()

    init {
        Handler(Looper.getMainLooper())
    }

    companion object {
        /**
         * Created on first access and kept for the process, because it lives in the companion.
         */
        val scope by lazy { initScope() }

        /** The scope the helper's background work runs in: IO threads, a failed child does not cancel the others. */
        private fun initScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun trackParams(track: Track): Array<Array<String>> {
            var url = track.urlId
            url = when {
                track.isYouTube -> "https://youtu.be/" + url
                track.isTuneIn -> url
                track.hasValidUrl -> if (track.isJamendoOrUrlMatch) {
                    if (track.isJamendo) "http://mp3l.jamendo.com/?trackid=" + url.replace("JAT_", "") + "&format=mp31&u=0" else ""
                } else url
                track.isPodcast -> url.replace("POD_", "")
                track.isStation -> url
                else -> ""
            }
            // Seven [key, value] pairs, in a fixed order.
            return arrayOf(arrayOf("trackUrl", url), arrayOf("trackDownloadUrl", track.formattedId()),
                           arrayOf("trackUrlId", track.urlId),
                           arrayOf("trackProviderType", track.providerType.toString()),
                           arrayOf("trackProviderId", track.providerId),
                           arrayOf("trackTitle", track.title), arrayOf("trackArtist", track.artist))
        }
    }

    fun downloadFile(url: String, file: String) {
        // An empty URL returns without any request; a malformed one would throw from
        // Request.Builder, outside the catches.
        if (url.isEmpty()) return
        var response: Response? = null
        try {
            response = client.newCall(Request.Builder().url(url).build()).execute()
            when (response.code) {
                // Only status 200 writes anything; every other code is silently ignored.
                200 -> {
                    val responseBody = response.body
                    val result = File(file)
                    // An existing file is never overwritten, so a completed download is not
                    // fetched into the file again.
                    if (!result.exists()) {
                        try {
                            val fileParent = result.parentFile
                            fileParent?.mkdirs()
                            result.createNewFile()
                        } catch (e: IOException) {
                            // A failure to create the file is only reported; writing is still
                            // attempted and will then fail in the next try.
                            CrashReporter.report(e, false)
                        }
                        var sink: BufferedSink? = null
                        try {
                            sink = result.sink(append = false).buffer()
                            sink.writeAll(responseBody!!.source())
                        } catch (e: IOException) {
                            CrashReporter.report(e, false)
                            closeQuietly(sink)
                            // Deletes the partial file, so the exists check above does not block a
                            // later retry.
                            result.delete()
                        } finally {
                            sink?.close()
                        }
                    }
                }
            }
        } catch (s: SSLHandshakeException) {
            val appContext = AppContext.context
            DialogHelper.postToastMessage(
                appContext,
                appContext?.getString(R.string.network_error_check_date_time) ?: ""
            )
            BaseApplication.mainActivity?.let {
                if (isContextAlive(it)) {
                    postOnMainThread(it)
                }
            }
            CrashReporter.report(s, false)
        } catch (e: IOException) {
            CrashReporter.report(e, false)
        } finally {
            // Closing the body releases the connection back to the pool, on every path including
            // errors.
            response?.let { closeQuietly(it.body) }
        }
    }

    suspend fun loadTrack(activity: Context?, id: String, track: Track, useAlbumArt: Boolean) = withContext(
        Dispatchers.IO) {
        DownloadTrackTask(track, activity, id, this@NetworkHelper, useAlbumArt).run()
    }

    /**
     * Returns the open response (any status) for the caller to read and close, or null when the
     * call threw. The URL picks the client even when a prebuilt request is passed, and that
     * request's own URL is what gets fetched.
     */
    fun fetchResponse(activity: Context?, url: String, useAlbumArt: Boolean = false,
                      request: Request? = null): Response? {
        val client = clientFor(url)
        try {
            val httpRequest = request ?: Request.Builder().url(url).build()
            // Stacks the user-agent interceptor on top of the host interceptor already added by
            // clientFor.
            val finalRequest = if (useAlbumArt) {
                val newBuilder = client.newBuilder()
                newBuilder.interceptors().add(UserAgentInterceptor(YouTube.userAgent))
                newBuilder.build()
            } else client
            return finalRequest.newCall(httpRequest).execute()
        } catch (s: SSLHandshakeException) {
            val appContext = AppContext.context
            DialogHelper.postToastMessage(
                appContext,
                appContext?.getString(R.string.network_error_check_date_time) ?: ""
            )
            BaseApplication.mainActivity?.let {
                if (isContextAlive(it)) {
                    postOnMainThread(it)
                }
            }
            CrashReporter.report(s, false)
        } catch (ex: Exception) {
            // Any other failure triggers postOnMainThread only when a context was given and the
            // network is reported unavailable.
            if (activity != null && !isNetworkAvailable(activity, false)) postOnMainThread(activity)
            CrashReporter.report(ex, false)
        }
        return null
    }

    suspend fun fetchInternal(activity: Context?, path: String, useAlbumArt: Boolean = false,
                              request: Request? = null) = withContext(
        Dispatchers.IO) { HttpFetchCoroutine(path, request, this@NetworkHelper, useAlbumArt, activity).fetch() }

    /**
     * Moves the target from Music to Pictures, so "/sd/Music/A/cover.jpg" becomes
     * "/sd/Pictures/A/cover.jpg". The match is case-sensitive, and every occurrence is replaced.
     */
    fun downloadToMediaStore(context: Context, url: String, path: String) {
        if (url.isEmpty()) return
        val file = path.replace("/Music/", "/Pictures/", false)
        var response: Response? = null
        var sink: BufferedSink? = null
        try {
            response = client.newCall(Request.Builder().url(url).build()).execute()
            when (response.code) {
                200 -> {
                    val responseBody = response.body
                    // Inserts into the media store only when nothing exists at the derived path.
                    if (!getOrCreateFile(file).exists()) {
                        val result = MediaStoreHelper.insertImage(context, file)
                        val outputStream = context.contentResolver.openOutputStream(result.uri)
                        // With no output stream, nothing is written and the pending entry is not
                        // published.
                        if (outputStream != null) {
                            sink = outputStream.sink().buffer()
                            sink.writeAll(responseBody!!.source())
                            sink.close()
                            // Published only after the sink is closed, so the entry becomes
                            // visible with its bytes complete.
                            MediaStoreHelper.publishPendingMedia(context, result)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            CrashReporter.report(e, false)
        } finally {
            response?.let { closeQuietly(it.body) }
            closeQuietly(sink)
        }
    }

    /**
     * The body text of the page at path, read on the IO dispatcher; "" when it can't be read.
     */
    suspend fun prefetch(path: String) = withContext(Dispatchers.IO) { HttpFetchCoroutine(path, null, this@NetworkHelper, false, null).fetch() }

    /**
     * Returns an empty array for a non-200 status or any caught failure, so callers cannot tell an
     * error from an empty body.
     */
    fun fetchBytes(url: String): ByteArray {
        val client = clientFor(url)
        var bytes = ByteArray(0)
        var response: Response? = null
        try {
            response = client.newCall(Request.Builder().url(url).build()).execute()
            when (response.code) {
                200 -> {
                    val body = response.body
                    val out = ByteArrayOutputStream()
                    var sink: BufferedSink? = null
                    // Bytes in the stream before the sink is flushed, kept as a fallback
                    val written = try {
                        sink = out.sink().buffer()
                        sink.writeAll(body!!.source())
                        out.toByteArray()
                    } catch (e: IOException) {
                        CrashReporter.report(e, false)
                        // Returning here still runs the finally blocks, closing the sink and then
                        // the response body.
                        return bytes
                    } finally {
                        closeQuietly(sink)
                    }
                    // Read again once the closed sink has flushed everything into the stream
                    bytes = try {
                        out.toByteArray()
                    } catch (e: Exception) {
                        CrashReporter.report(e, false)
                        written
                    } finally {
                        closeQuietly(out)
                    }
                }
            }
        } catch (s: SSLHandshakeException) {
            val appContext = AppContext.context
            DialogHelper.postToastMessage(
                appContext,
                appContext?.getString(R.string.network_error_check_date_time) ?: ""
            )
            BaseApplication.mainActivity?.let {
                if (isContextAlive(it)) {
                    postOnMainThread(it)
                }
            }
            CrashReporter.report(s, false)
        } catch (e: IOException) {
            CrashReporter.report(e, false)
        } finally {
            response?.let { closeQuietly(it.body) }
        }
        return bytes
    }

    // Picks a client carrying the interceptor that matches the URL's prefix
    fun clientFor(url: String): OkHttpClient {
        // Starts from the shared client. Each matching branch builds a fresh client per call, and
        // a URL that matches no prefix gets the shared client itself.
        var client = client
        // Prefixes are tested in this order and the first match wins. The API prefixes return at
        // once, while the others fall through to the final return.
        if (url.startsWith(YouTube.apiUrl) || url.startsWith(YouTube.apiAltUrl)) {
            val result = client.newBuilder()
            result.addInterceptor(HostInterceptors.api)
            return result.build()
        } else if (url.startsWith(YouTube.streamUrl)) {
            val result = client.newBuilder()
            result.addInterceptor(HostInterceptors.stream)
            client = result.build()
        } else if (url.startsWith(YouTube.baseUrl)) {
            val result = client.newBuilder()
            result.addInterceptor(HostInterceptors.base)
            client = result.build()
        } else if (url.startsWith(YouTube.mediaUrl)) {
            val result = client.newBuilder()
            result.addInterceptor(HostInterceptors.media)
            client = result.build()
        } else if (url.startsWith(YouTube.searchUrl)) {
            val result = client.newBuilder()
            result.addInterceptor(HostInterceptors.search)
            client = result.build()
        } else if (url.startsWith(YouTube.mirrorUrl)) {
            val result = client.newBuilder()
            result.addInterceptor(HostInterceptors.mirror)
            client = result.build()
        }
        return client
    }

    /** Key/value pairs describing the track for crash reports ([Companion.trackParams]). */
    fun trackParams(track: Track): Array<Array<String>> = NetworkHelper.trackParams(track)

    /** Saves the image at [url] as [path] through the media store ([downloadToMediaStore]). */
    fun saveImage(context: Context, url: String, path: String) = downloadToMediaStore(context, url, path)

    /** Saves the image at [url] straight to the file [path] ([downloadFile]). */
    fun downloadImage(url: String, path: String) = downloadFile(url, path)
}
