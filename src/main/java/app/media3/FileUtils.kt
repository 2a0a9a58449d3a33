/*
 * Helpers for copying file and content-URI data, making files and directories, resolving lazily
 * computed app directories, and deriving names and MIME types from paths or URIs. copyUri opens a
 * descriptor through the content resolver and passes it to copyStream, which moves the bytes
 * channel to channel. I/O failures are sent to CrashReporter as non-fatal reports instead of being
 * thrown, so callers see either a Boolean result or nothing at all.
 */
package app.media3

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import app.actions2.CrashReporter
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

object FileUtils {

/**
 * Copies the input from position 0 up to its current size in one channel transfer. An IOException
 * is reported and swallowed, so the caller cannot tell that the copy failed.
 */
fun copyStream(input: FileInputStream, output: FileOutputStream) {
    var inputChannel: FileChannel? = null
    var outputChannel: FileChannel? = null
    try {
        inputChannel = input.channel
        outputChannel = output.channel
        inputChannel.transferTo(0, inputChannel.size(), outputChannel)
    } catch (ex: IOException) {
        CrashReporter.report(ex, false)
    } finally {
        // The nested finally still closes the output channel if closing the input channel throws.
        try {
            inputChannel?.close()
        } finally {
            outputChannel?.close()
        }
    }
}

/**
 * Returns false only when an IOException reaches this level.
 */
fun copyUri(context: Context, uri: Uri, output: FileOutputStream): Boolean {
    var parcelDescriptor: ParcelFileDescriptor? = null
    var input: FileInputStream? = null
    return try {
        parcelDescriptor = context.contentResolver.openFileDescriptor(uri, "r")

        parcelDescriptor?.let {
            copyStream(FileInputStream(it.fileDescriptor).also { stream -> input = stream }, output)
        }

        true
    } catch (ex: IOException) {
        CrashReporter.report(ex, false)
        false
    } finally {
        // The caller's output stream is closed here as well, so it cannot be reused after this
        // call.
        input.closeQuietly()
        output.closeQuietly()
        parcelDescriptor.closeQuietly()
    }
}

// Closes the resource, ignoring checked failures but letting runtime exceptions through
private fun Closeable?.closeQuietly() {
    try {
        this?.close()
    } catch (ex: RuntimeException) {
        throw ex
    } catch (ignored: Exception) {
    }
}

/**
 * Only the missing parent directories are created, not the file itself. The File is returned in
 * every case.
 */
fun getOrCreateFile(path: String) = File(path).also {
    if (!it.exists()) {
        try {
            it.parentFile?.mkdirs()
        } catch (ex: Exception) {
            CrashReporter.report(ex, false)
        }
    }
}

/**
 * Returns false when the path has no parent or when any step throws. Missing parent directories
 * are created before createNewFile is called.
 */
fun createFileIfMissing(file: File): Boolean = try {
    (file.parentFile?.let { if (!it.exists()) it.mkdirs(); file.createNewFile(); true })
        ?: false
} catch (ex: Exception) {
    CrashReporter.report(ex, false)
    false
}

/**
 * Each directory path is read from APP on first access and then cached. Some are exposed as Lazy
 * objects so callers can use the holder itself.
 */
private val cacheDir: String by lazy(APP::getCacheDir)

val lazyDownloadDir = lazy(APP::getDownloadDir)

private val downloadDir: String by lazyDownloadDir

val lazyMusicDir = lazy(APP::getDefaultDir29)

val musicDir: String by lazyMusicDir

private val imageDir: String by lazy(APP::getImageDir)

val videoDir: String by lazy(APP::getVideoDir)

val lazyTempDir = lazy(APP::getTempDir)

private val rootDir: String by lazy(APP::getRootDir)

private val dataDir: String by lazy(APP::getDataDir)

fun defaultDir(): String = downloadDir

/**
 * Cuts out the first match and makes sure the result starts with '/'. For example,
 * "/root/Music/a.mp3" with "/root" gives "/Music/a.mp3", and a subString equal to the whole source
 * gives "/". An empty source gives "", and an empty subString returns source unchanged.
 */
fun removeFirstOccurrence(source: String, subString: String): String = source.run {
    var sourceString = this
    if (sourceString.isEmpty()) return ""
    if (subString.isEmpty()) return sourceString

    val index = sourceString.indexOf(subString)
    if (index != -1) {
        sourceString =
            sourceString.substring(0, index) + sourceString.substring(index + subString.length)

        sourceString =
            if (sourceString.isEmpty()) "/" else if (sourceString[0] != '/') "/$sourceString" else sourceString
    }
    sourceString
}

/**
 * Display name reported by the content provider, else the last segment of the path.
 */
fun getFileName(context: Context, uri: Uri): String = uri.run {
    var result = ""
    if (scheme == "content") {
        try {
            context.contentResolver.query(this, null, null, null, null).use { cursor ->
                result = if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0) cursor.getString(index) else ""
                } else ""
            }
        } catch (ex: Exception) {
            CrashReporter.report(ex, false)
        }
    }

    // When the provider gave no name, or the URI is not a content URI, the text after the last '/'
    // in the path is used. A null path gives "".
    result.ifEmpty {
        path?.lastIndexOf('/')?.let { if (it != -1) path?.substring(it + 1) else path } ?: ""
    }
}

/**
 * Dots are stripped from the extension before the platform lookup. An empty extension or an
 * unknown type gives "" instead of null.
 */
fun getMimeType(url: String): String =
    MediaTextUtils.getFileExtension(url)
        .replace(".", "", ignoreCase = false)
        .takeIf(String::isNotEmpty)
        ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
        .orEmpty()
}
