package app.media3

import android.content.Context
import android.os.Build
import android.text.Html
import app.actions2.Analytics
import app.track.Track
import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import app.media3.MediaUtils.decodeText
import okhttp3.Response

object MediaTextUtils {

    // <editor-fold defaultstate="collapsed" desc="Constants">

    // Created at class load; the results are not kept
    init {
        SimpleDateFormat()
        decodeText("")
    }

    @JvmField
    val PRIMARY_TEXT: String = decodeText("")

    @JvmField
    val SECONDARY_TEXT: String = decodeText("")

    @JvmField
    val TERTIARY_TEXT: String = decodeText("")

    @JvmField
    val QUATERNARY_TEXT: String = decodeText("")


    // Video ID/type separator
    private const val TYPE_SEPARATOR: String = "_T:_"

    const val EMPTY_STRING: String = ""

    /** Mobile Chrome's user agent, for pages and hosts that turn away other clients. */
    @JvmField
    val chromeUserAgent: Lazy<String> = lazy {
        "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Video ID — Utility Functions">

    /**
     * Returns the part of an ID before the type separator, or "" if it is blank.
     */
    fun extractIdPrefix(id: String): String {
        val prefix = id.split(TYPE_SEPARATOR).toTypedArray()
        return if (prefix.isNotEmpty() && !prefix[0].isBlank()) prefix[0] else ""
    }

    /**
     * Returns the part of an ID after the type separator, or "" if there is none.
     */
    fun extractIdSuffix(id: String): String {
        val suffix = id.split(TYPE_SEPARATOR).toTypedArray()
        return if (suffix.size > 1 && !suffix[1].isBlank()) {
            suffix[1]
        } else {
            ""
        }
    }

    /**
     * Strips the type suffix from a video ID (e.g. "abc_T:_POD_" → "abc").
     */
    fun stripTypeSuffix(s: String): String {
        val pos = s.lastIndexOf(TYPE_SEPARATOR)
        return if (pos != -1) s.substring(0, pos) else s
    }

    /**
     * Strips platform prefixes (POD_, JAT_) and the type suffix from a video ID.
     */
    fun cleanVideoId(videoId: String?): String {
        val safeVideoId = videoId ?: ""
        val cleaned = if (safeVideoId.isNotEmpty()) {
            safeVideoId.replace("POD_", "").replace("JAT_", "")
        } else safeVideoId
        return stripTypeSuffix(cleaned)
    }

    /**
     * Builds a full video URL from a video ID.
     */
    fun thumbnailUrl(videoId: String): String {
        return YoutubeConfig.videoUrlBase.value + videoId + AppConfig.videoUrlSuffix
    }

    /**
     * Builds a video URL with the alternate suffix.
     */
    fun playlistCoverUrl(s: String): String {
        return YoutubeConfig.videoUrlBase.value + s + AppConfig.alternateVideoUrlSuffix()
    }

    /**
     * Wraps a value with the configured link prefix and suffix.
     */
    fun prefixedJoin(s: String): String {
        return AppConfig.linkPrefix.value + s + AppConfig.linkSuffix.value
    }

    /**
     * Builds the cache key for a track's audio URL.
     * Returns null for local files or YouTube tracks.
     */
    fun buildCacheKey(track: Track?): String? {
        if (track != null && !track.isYouTube && !track.urlId.isBlank()) {
            val lowerUrl = track.urlId.lowercase(Locale.getDefault())
            if (!lowerUrl.startsWith("/storage/")) {
                val country = LocaleUtils.getCountryCode()
                val prefix = if (country.isBlank()) "xx" else country
                return prefix + "_" + track.urlId
            }
        }
        return null
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="String Formatting and Parsing">

    /**
     * Returns the portion of an underscore-separated string before the first underscore.
     */
    fun firstPart(description: String): String {
        var first = ""
        if (!description.isBlank()) {
            val clean = description.replace("POD_", "")
            val tokens = clean.split("_").toTypedArray()
            if (tokens.isNotEmpty()) first = tokens[0]
        }
        return first
    }

    /**
     * Joins non-blank title/album/artist strings with "-" separator.
     */
    fun joinTrackInfo(title: String, album: String, artist: String): String {
        var c = title
        if (c.isBlank()) c = ""
        if (!album.isBlank()) c = "$c-$album"
        return if (!artist.isBlank()) "$c-$artist" else c
    }

    /**
     * Splits a track title in "Artist - Title" format into (title, artist).
     */
    fun splitArtistTitle(titleArg: String): Pair<String, String> {
        val split = titleArg.split(" - ").toTypedArray()
        var title = titleArg
        var artist = ""
        if (split.size >= 2) {
            title = split[1]
            artist = split[0]
        }
        return Pair(title, artist)
    }

    /**
     * Increments the "page=" number in a URL.
     */
    fun nextPageUrl(url: String): String {
        var result = url
        val pageIndex = url.indexOf("page=")
        if (pageIndex > -1) {
            var end = url.indexOf("&", pageIndex)
            // The page parameter may be the last one in the URL
            if (end == -1) end = url.length
            val page = url.substring(pageIndex + 5, end)
            if (isNumeric(page)) {
                val number = page.toInt()
                result = url.replace("page=$number", "page=${number + 1}")
            }
        }
        return result
    }

    /**
     * Returns true for the titles of deleted or private videos.
     */
    fun isDeletedVideo(s: String?): Boolean {
        val lower = s!!.lowercase(Locale.getDefault())
        return lower == "deleted video" || lower == "private video"
    }

    /**
     * Returns true if the artwork is blank or a placeholder.
     */
    fun isMissingArtwork(artwork: String): Boolean {
        return artwork.isBlank() || artwork.endsWith("no_art") || artwork == "file://"
    }

    /**
     * Returns true if the text is non-empty and consists of digits only.
     */
    fun isNumeric(cs: CharSequence): Boolean {
        if (cs.isEmpty()) return false
        for (i in 0 until cs.length) {
            if (!Character.isDigit(cs[i])) return false
        }
        return true
    }

    /**
     * Shortens a count with a K/M/B/T suffix.
     */
    fun formatCount(count: Long): String {
        return when {
            count > 1000000000000L -> "${count / 1000000000000L}T"
            count > 1000000000L -> "${count / 1000000000L}B"
            count > 1000000L -> "${count / 1000000L}M"
            count <= 1000L -> "$count"
            else -> "${count / 1000L}K"
        }
    }

    /**
     * Cover art derived from a url id: the thumbnail of an 11-character video id, the .jpg saved
     * beside a local file, else "".
     */
    fun coverArtForUrl(urlId: String): String = when {
        urlId.startsWith("/storage/") -> toArtworkPath(urlId)
        urlId.length == 11 -> thumbnailUrl(urlId)
        else -> ""
    }

    /**
     * Returns the part of a string before the last dot.
     */
    fun toTitle(s: String): String {
        var out = s
        val dot = s.lastIndexOf(".")
        if (dot != -1) out = out.substring(0, dot)
        return out
    }

    /**
     * Replaces emoji codes like [emoji_thumbs_up] with actual Unicode emoji characters.
     */
    fun replaceEmojiCodes(text: String?): String {
        if (text == null) return ""
        val pattern = Pattern.compile("(\\[emoji_\\S+)")
        val matcher = pattern.matcher(text)
        return replaceEmojiMatches(pattern, matcher, text)
    }

    fun replaceEmojiMatches(pattern: Pattern, matcher: Matcher, text: String): String {
        if (matcher.find()) {
            val emojiCode = matcher.group().trim { it <= ' ' }
            val emoji = when (emojiCode) {
                "[emoji_thumbs_up]" -> "\uD83D\uDC4D"  // 👍
                "[emoji_headphones]" -> "\uD83C\uDFA7"  // 🎧
                "[emoji_sparkling_heart]" -> "\uD83D\uDC96"  // 💖
                "[emoji_musical_notes]" -> "\uD83C\uDFB6"   // 🎶
                else -> ""
            }
            val replaced = Regex("\\[emoji_\\S+").replaceFirst(text, emoji)
            return replaceEmojiMatches(pattern, pattern.matcher(replaced), replaced)
        }
        return text
    }

    /**
     * Returns a string resource with its emoji codes replaced.
     */
    fun getLocalizedText(context: Context, resId: Int): String {
        val string = context.getString(resId)
        return if (string.contains("[emoji_")) replaceEmojiCodes(string) else string
    }

    /**
     * Cuts a file name right after ".mp3" when a query string follows it.
     */
    fun trimMp3Suffix(fileName: String): String {
        var out = fileName
        if (!fileName.isBlank() && fileName.contains(".mp3?")) {
            val pos = fileName.indexOf(".mp3")
            out = fileName.substring(0, pos + 4)
        }
        return out
    }

    /**
     * Converts a local file path to its matching artwork path (.mp3 → .jpg).
     */
    fun toArtworkPath(urlId: String): String {
        if (!urlId.isBlank() && urlId.startsWith("/storage/")) {
            val i = urlId.lastIndexOf(".")
            if (i != -1) {
                val extension = urlId.substring(i)
                return urlId.replace(extension, ".jpg")
            }
        }
        return ""
    }

    /**
     * URL-encodes a search keyword.
     */
    fun urlEncodeKeyword(keyword: String): String {
        val out: String = try {
            URLEncoder.encode(keyword, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            return ""
        }
        return if (out.length > 0) out.replace(" ", "+") else out
    }

    /**
     * Converts a file path to a URI string. Leaves other protocols untouched.
     */
    fun toFileUri(path: String): String {
        return if (!path.isBlank() &&
            !path.startsWith("http") &&
            !path.startsWith("content://") &&
            !path.startsWith("/storage/") &&
            !path.startsWith("file://")
        ) {
            "file://$path"
        } else path
    }

    /**
     * Cleans up a track title from words like remix/lyric/feat and others.
     */
    fun cleanTitle(text: String, allowNumbers: Boolean): String {
        var track = text
        if (!track.isBlank()) {
            track = Regex("").replace(track, "")
            track = Regex("").replace(track, "")
            track = Regex("").replace(track, "")
            track = Regex("(?i)official").replace(track, "")
            track = Regex("(?i)music").replace(track, "")
            track = Regex("(?i)video").replace(track, "")
            track = Regex("(?i)feat").replace(track, "")
            track = Regex("(?i)remix").replace(track, "")
            track = Regex("(?i)lyrics").replace(track, "")
            track = Regex("(?i)lyric").replace(track, "")
            track = track.replace("- Topic", "")
            track = track.replace("Channel:", "")
            track = track.replace("#", " ")

            if (allowNumbers) {
                var normalized = track.replace(" ft ", "").replace(" ft.", "").replace(".", "").replace("-", " ")
                if (!normalized.isBlank()) {
                    // Removes diacritics
                    val decomposed = Normalizer.normalize(normalized, Normalizer.Form.NFD)
                    normalized = Regex("\\p{M}").replace(decomposed, "")
                }
                // Removes words that occur again later in the title
                val deduplicated = Regex("\\b(\\w+)\\b\\s*(?=.*\\b\\1\\b)").replace(normalized, "")
                    .trim { it <= ' ' }
                track = Regex(" +").replace(deduplicated, " ")
                return track
            }
        }
        return track
    }

    /**
     * Removes disc markers like "CD 1" or "(CD2)" from a track title.
     */
    fun stripDiscNumber(text: String): String {
        if (text.isBlank()) return ""
        val core = Regex("(?i)\\[?\\(?cd *\\d*\\)?\\]?").replace(text, "")
        val trimmed = core.trim { it <= ' ' }
        return Regex("[\\[\\(].\\d*[\\)\\]].").replace(trimmed, "")
    }

    /**
     * Converts &amp; to & in a URL
     */
    fun unescapeAmp(source: String?): String {
        return if (source != null) source.replace("&amp;", "&") else ""
    }

    /**
     * Converts escaped ampersands (\u0026) to "&"
     * Converts escaped quotes to regular quotes
     */
    fun unescapeJson(source: String): String {
        return source.replace("\\u0026", "&").replace("\\\"", "\"")
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Sorting and Filtering">

    /**
     * Checks if the text contains any of the blocked keywords.
     */
    fun containsBlockedKeyword(blockedKeywords: Set<String>, text: String): Boolean {
        return blockedKeywords.any { text.lowercase(Locale.ROOT).contains(it) }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Genres">

    /**
     * Adds a genre to the beginning of the config genres list.
     */
    fun addGenre(genreCode: String) {
        if (genreCode.length == 2) {
            val b = "$genreCode,"
            Options.genres = Options.genres.replace(b, "")
            Options.genres = b + Options.genres

            Analytics.logEvent("genre", arrayOf(arrayOf("name", AppConfig.getGenreName(genreCode))))
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="HTML and Artwork">

    /**
     * Decodes numeric HTML entities like &#39; to their Unicode characters.
     */
    fun decodeNumericEntities(s: String): String {
        if (s.contains("&#") && s.contains(";")) {
            return Regex("&#([0-9]*);").replace(s) { match ->
                String(Character.toChars(match.groupValues[1].toInt()))
            }
        }
        return s
    }

    /**
     * Converts a large artwork URL (1400×1400) to a small thumbnail URL (400×400).
     */
    fun toSmallArtwork(o: String): String {
        if (o.isBlank()) return o
        if (o.contains("w1400_h1400")) {
            return o.replace("w1400_h1400", "w400_h400")
        }
        return o
    }

    /**
     * Returns the album artwork if present, else the artist artwork if present, else the album artwork.
     */
    fun pickArtwork(albumArt: String, artistArt: String): String {
        if (!isMissingArtwork(albumArt)) return albumArt
        return if (!isMissingArtwork(artistArt)) artistArt else albumArt
    }

    /**
     * Strips HTML tags and returns plain text
     */
    @Suppress("DEPRECATION")
    fun htmlToPlainText(htmlString: String): String {
        return if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            Html.fromHtml(htmlString).toString()
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Files and Paths">

    /**
     * Sanitizes a file name and keeps its base name within 99 characters.
     */
    fun sanitizeFileName(fileName: String): String {
        var a = fileName
        if (!a.isBlank()) {
            val cleaned = Regex("").replace(a, "_").replace("%22", "")
            var ext = getFileExtension(cleaned)
            val base = cleaned.replace(ext, "")
            val trimmed = (if (base.length > 99) base.take(99) else base).trim()
            if (ext.contains("_")) {
                ext = ext.substring(0, ext.indexOf("_"))
            }
            if (ext.contains(" ")) {
                ext = ext.substring(0, ext.indexOf(" "))
            }
            a = trimmed + ext
        }
        return a
    }

    /**
     * Replaces invalid folder characters with an underscore
     */
    fun sanitizeDirectoryName(directoryName: String): String {
        return if (!directoryName.isBlank()) Regex("").replace(directoryName, "_") else directoryName
    }

    /**
     * Escapes single quotes for SQL by replacing ' with ''
     * This prevents SQL errors when FTS queries contain apostrophes
     * Example: "it's" becomes "it''s"
     *
     * @param keyword The search keyword to escape
     * @return The escaped keyword safe for use in SQL queries
     */
    fun escapeSingleQuote(keyword: String): String {
        return if (keyword.contains("'")) Regex("'").replace(keyword, "''")
        else keyword
    }

    /**
     * Returns the part of a path after its last slash.
     */
    fun afterFirstSlash(input: String?): String {
        val i = input!!.lastIndexOf("/")
        return input.substring(i + 1)
    }

    /**
     * Returns the part of a path before its last slash.
     */
    fun beforeLastSlash(input: String?): String {
        return input!!.substring(0, input.lastIndexOf("/"))
    }

    /**
     * Returns the part after the last slash, or "" if there is none or it is empty.
     */
    fun lastPathSegment(s: String?): String {
        var segment = ""
        if (s != null) {
            val i = s.lastIndexOf("/")
            if (i != -1 && i != s.length - 1) {
                segment = s.substring(i + 1)
            }
        }
        return segment
    }

    /**
     * The name at the end of path: what follows its last slash, or all of it when it has none
     * (a title such as "Sunrise" stays "Sunrise").
     */
    fun getFileName(path: String): String = path.substringAfterLast('/')

    /**
     * Returns the lowercase extension (with the dot) of a file name or path, or "".
     */
    fun getFileExtension(path: String?): String {
        var extension = ""
        var name = path ?: ""
        if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/") + 1)
        }
        val dot = name.lastIndexOf(".")
        if (dot != -1 && dot != name.length - 1) {
            extension = name.substring(dot).lowercase(Locale.getDefault())
        }
        return extension
    }

    /**
     * Download folder (ending in "/") under Music for audio or Movies for video, with the
     * non-blank folder and subfolder names below it.
     */
    fun downloadDir(folder: String, subfolder: String, isAudio: Boolean): String {
        val base = if (isAudio) FileUtils.musicDir else FileUtils.videoDir
        return base + listOf(folder, subfolder).filter { it.isNotBlank() }
            .joinToString("") { sanitizeDirectoryName(it) + "/" }
    }

    /**
     * File name for a downloaded body: the name the server gives in Content-Disposition, else the
     * last segment of the URL when it has an extension, else the track title with ".mp3".
     */
    fun fileNameFor(response: Response, track: Track): String {
        val disposition = response.header("Content-Disposition").orEmpty()
        val named = Regex("filename=\"?([^\";]+)\"?").find(disposition)?.groupValues?.get(1).orEmpty()
        if (named.isNotBlank()) return named
        val segment = response.request.url.pathSegments.lastOrNull().orEmpty()
        return if (getFileExtension(segment).isNotEmpty()) segment else track.title + ".mp3"
    }

    /** User agent for a media request: Chrome's for web URLs, none for local ones. */
    fun userAgentFor(url: String): String = if (url.startsWith("http")) chromeUserAgent.value else ""

    // </editor-fold>

    /**
     * Builds a label from the "full movie" text, the item's label and the country display name.
     */
    fun buildSuffixLabel(activity: MainActivity, item: LabeledItem, withCountryLabel: Boolean, fullMovie: Boolean): String {
        var label = if (fullMovie) activity.getString(R.string.full_movie) else ""
        val labelRes = item.labelRes
        if (labelRes > 0) {
            label = label + " " + activity.getString(labelRes)
        }
        if (withCountryLabel) {
            label = label + " " + LocaleUtils.getCountryDisplayName()
        }
        return label
    }
}
