/*
 * Fixed lists of media file extensions, an SQL condition built from the video list, and an audio
 * check on paths.
 */
package app.media3

object MediaExtensions {

private val audioExtensions = arrayOf(
    ".mp3", ".flac", ".ogg", ".mp4", ".wav", ".m4b", ".3gp", ".mid", ".m4a", ".wma", ".xmf", ".mxmf", ".rtttl", ".rtx", ".ota", ".amr"
)

val videoExtensions = arrayOf(
    ".mp4", ".3gp", ".avi", ".wmv", ".mpg", ".mkv", ".mov", ".webm", ".m4v", ".qt", ".m4p"
)

private val audioAndVideoExtensions = arrayOf(
    ".mp3", ".ogg", ".m4a", ".mid", ".wma", ".xmf", ".mxmf", ".rtttl", ".rtx", ".ota", ".wav", ".m4b", ".amr", ".flac",
    ".mp4", ".3gp",
    ".avi", ".wmv", ".mpg", ".mkv", ".mov", ".webm", ".m4v", ".qt", ".m4p"
)

private val extensionMap by lazy {
    HashMap<String, Int>().apply {
        audioExtensions.forEachIndexed { index, ext -> this[ext] = 1 shl index }
        videoExtensions.forEachIndexed { index, ext -> this[ext] = 1 shl index }
    }
}

/**
 * SQL condition on track.file_name that holds for video files, e.g.
 * "(file_name like '%.mp4' or file_name like '%.3gp' ...)"; the song lists put "not" before it.
 */
val genreLikeCondition by lazy {
    // The join produces "(file_name like '%.mp4' or file_name like '%.3gp' ...)", with one term
    // for each video extension in list order.
    videoExtensions.joinToString(" or ", "(", ")") { "file_name like '%$it'" }
}

/**
 * The extension is compared exactly as returned against the lowercase, dot-prefixed list. Because
 * ".mp4" and ".3gp" appear in both lists, a path such as "a.mp4" counts as audio.
 */
fun isAudioFile(path: String): Boolean {
        val extension = MediaTextUtils.getFileExtension(path)
        if (extension.isBlank()) return false
        return extension in audioExtensions
    }
}
