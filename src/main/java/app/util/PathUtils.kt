package app.util

import java.text.Normalizer

/**
 * Helpers for file paths and names of local and downloaded tracks.
 */
object PathUtils {
    /** Tagged paths carry the local file after this mark, following the remote url. */
    private const val LOCAL_PATH_MARK = "_T:_"

    /** The cover picture kept beside a file: "/m/a/x.mp3" gives "/m/a/x.jpg". */
    @JvmStatic
    fun coverArtPath(path: String): String = removeExtension(path) + ".jpg"

    /** The remote url of a tagged path, the local file after the mark dropped. */
    @JvmStatic
    fun stripLocalPath(url: String): String = url.substringBefore(LOCAL_PATH_MARK)

    /** The name with the characters no file name may hold removed, and surrounding blanks. */
    @JvmStatic
    fun toFileName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "").trim()

    /** The name in composed Unicode form, runs of white space made one space. */
    @JvmStatic
    fun normalizeName(name: String): String =
        Normalizer.normalize(name, Normalizer.Form.NFC).replace(Regex("\\s+"), " ")

    /** The path without the extension of its last part: "a/b.mp3" gives "a/b"; "a.b/c" stays. */
    @JvmStatic
    fun removeExtension(path: String): String {
        val dot = path.lastIndexOf('.')
        return if (dot > path.lastIndexOf('/')) path.substring(0, dot) else path
    }

    /** The folder part of a path: "/a/b/c.mp3" gives "/a/b"; a bare name gives "". */
    @JvmStatic
    fun parentPath(path: String): String = path.substringBeforeLast('/', "")

    /** The path ending in one "/". */
    @JvmStatic
    fun withTrailingSlash(path: String): String = if (path.endsWith("/")) path else "$path/"

    /** True for an url with nothing in it. */
    @JvmStatic
    fun isEmptyUrl(url: String?): Boolean = url.isNullOrBlank()
}
