/*
 * Scans playlist, search-result and feed pages, given as HTML or embedded JSON text, with plain
 * string searches and appends the Track objects it finds to a caller-supplied Playlist. The
 * helpers indexAfterKeyword, extractBetween and extractQuoted find a key and cut text up to a
 * closing delimiter. The page parsers chain these helpers with keys from YoutubeConfig and
 * ResourceKeys. parseSearchResults and parseFeedEntries try an HTML markup pass first and fall
 * back to a JSON-style pass when the playlist still has no tracks. The JSON passes end in
 * parseNextPage, which stores a continuation token or "end" on the playlist.
 */
package app.feed2

import android.text.TextUtils
import app.actions2.CrashReporter
import app.media3.MediaTextUtils
import app.media3.ResourceKeys
import app.media3.TimeUtils
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.track.Track
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.Request
import org.json.JSONArray

object PlaylistParser2 {

    val lazyValue = lazy(ProviderLambda.blankValue)

    /**
     * Adds two headers named by YoutubeConfig: one with the value "1", and one whose value is
     * headerValueStart followed by headerValueEnd. header() replaces any earlier Accept-Language
     * value, while addHeader() appends.
     */
    fun buildAuthorizedRequest(url: String): Request {
        val requestBuilder = Request.Builder()
                .url(url)
                .addHeader(YoutubeConfig.flagHeaderName.value, "1")
                .addHeader(YoutubeConfig.valueHeaderName.value, YoutubeConfig.headerValueStart.value + YoutubeConfig.headerValueEnd.value)
                .header("Accept-Language", "en-us")

        return requestBuilder.build()
    }

    fun buildRequest(url: String): Request {
        val requestBuilder = Request.Builder()
                .url(url)
                .header("Accept-Language", "en-us")

        return requestBuilder.build()
    }

    /**
     * Finds the continuation key, then the token key after it, and takes the token up to the next
     * double quote. The alternate key pair is searched only when the primary continuation key is
     * absent entirely, not when it is present without a token.
     */
    fun parseNextPage(str: String, playlist: Playlist) {
        var continuation = ""

        val continuationIndex: Int = indexAfterKeyword(0, str, YoutubeConfig.continuationKey.value)
        if (continuationIndex != -1) {
            val tokenIndex: Int = indexAfterKeyword(continuationIndex, str, YoutubeConfig.continuationTokenKey.value)
            if (tokenIndex != -1) {
                continuation = str.substring(tokenIndex, str.indexOf("\"", tokenIndex))
            }
        } else {
            val browseIndex: Int = indexAfterKeyword(0, str, YoutubeConfig.altContinuationKey.value)
            if (browseIndex != -1) {
                val ctokenIndex: Int = indexAfterKeyword(browseIndex, str, YoutubeConfig.altContinuationTokenKey.value)
                if (ctokenIndex != -1) {
                    continuation = str.substring(ctokenIndex, str.indexOf("\"", ctokenIndex))
                }
            }
        }

        // An empty or missing token is stored as the sentinel "end" rather than as an empty
        // string.
        if (continuation.isNotEmpty()) {
            playlist.continuation = continuation
        } else {
            playlist.continuation = "end"
        }
    }

    /**
     * Each of p1..p4 is searched from just past the previous match, and the chain stops at the
     * first empty key, so p3 and p4 are ignored when p2 is empty. For example, with s =
     * a:"x",b:"y", startAt 0 and p1 = b:", the key ends at index 9 and the result is y. With
     * maxDistance 5 the result would be "" instead, because 9 - 0 > 5.
     */
    fun extractBetween(
            s: String,
            startAt: Int,
            p1: String,
            p2: String = "",
            p3: String = "",
            p4: String = "",
            end: String = "\"",
            maxDistance: Int = -1
    ): String {
        var start: Int = indexAfterKeyword(startAt, s, p1)
        if (start != -1 && p2.isNotEmpty()) {
            start = indexAfterKeyword(start, s, p2)
            if (start != -1 && p3.isNotEmpty()) {
                start = indexAfterKeyword(start, s, p3)
                if (start != -1 && p4.isNotEmpty()) {
                    start = indexAfterKeyword(start, s, p4)
                }
            }
        }

        var result = ""
        if (start != -1) {
            result = s.substring(start, s.indexOf(end, start))
        }

        // When no key was found, start is -1, so the difference is negative and this check never
        // fires.
        if (maxDistance != -1 && start - startAt > maxDistance) {
            result = ""
        }

        return result
    }

    /**
     * Reads the quoted value that follows the last [tag] found at or before [startAt].
     */
    fun extractQuoted(startAt: Int, document: String, tag: String): String {
        // lastIndexOf searches backward from startAt, so the tag may begin at or before startAt,
        // while the quoted value may run past it.
        var start = document.lastIndexOf(tag, startAt)
        if (start != -1) {
            start += tag.length
        }

        var result = ""
        if (start != -1) {
            result = document.substring(start, document.indexOf("\"", start))
        }

        return result
    }

    /**
     * Returns the index just past the first match at or after startAt, or -1 unchanged. For
     * example, with "ab:cd" and keyword "b:" it returns 1 + 2 = 3. Callers chain calls on this and
     * test each result for -1.
     */
    fun indexAfterKeyword(startAt: Int, s: String, keyword: String): Int {
        val start = s.indexOf(keyword, startAt)
        return if (start != -1) start + keyword.length else start
    }

    /**
     * An id counts only if it has no spaces, is longer than 11 characters, and starts with "PL",
     * "RDC" or the configured prefix. So "PL" followed by 10 characters passes, but with 9 it does
     * not.
     */
    fun isPodcastId(id: String): Boolean {
        var isFeed = false
        if (id.isNotEmpty() && !id.contains(" ") && id.length > 11) {
            if (id.startsWith("PL") || id.startsWith("RDC") || id.startsWith(YoutubeConfig.idPrefix.value)) {
                isFeed = true
            }
        }
        return isFeed
    }

    /**
     * Parse RFC 3339 timestamp, falling back to the current time when it can't be parsed
     * @param date String: RFC 3339 timestamp
     * @return Long
     */
    fun parseTimestamp(date: String): Long {
        // The current time is kept as the result when neither format matches.
        var parsedDate: Date = Date()
        // The quoted 'Z' is matched as a literal, so the formatter's time zone is set to UTC.
        // A new formatter per call means no formatter state is shared between callers.
        val rfc: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        rfc.timeZone = TimeZone.getTimeZone("UTC")
        try {
            parsedDate = rfc.parse(date)
        } catch (e: ParseException) {
            // This second format accepts three millisecond digits before the Z.
            try {
                val ms: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                ms.timeZone = TimeZone.getTimeZone("UTC")
                parsedDate = ms.parse(date)
            } catch (e: ParseException) {
                // Only the second failure is reported, and the method then returns the time the
                // call began.
                CrashReporter.report(e, false)
            }
        }

        return parsedDate.time
    }

    /**
     * Parse JSON array response, get the strings of its second element
     * @param response String: JSON response
     * @return ArrayList<String>
     */
    fun parseJsonStrings(response: String): ArrayList<String> {
        // The element at index 1 must be a JSONArray. A missing element or a failed cast throws
        // before anything is added, so the list comes back empty. An empty response skips parsing
        // altogether.
        var list = ArrayList<String>()
        if (response.isNotEmpty()) {
            try {
                val jsonarray = JSONArray(response)
                val suggestions = jsonarray.get(1) as JSONArray
                val sugLength = suggestions.length()
                for (i in 0 until sugLength) {
                    val suggestion = suggestions.optString(i, "")
                    list.add(suggestion)
                }
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }

        return list
    }

    /**
     * parseVideoItems has already set the continuation by the time the title is read. The title is
     * the last simpleTextKey value at or before the textKey that follows the header key, because
     * extractQuoted searches backward.
     */
    fun parsePlaylistPage(source: String, playlist: Playlist) {
        parseVideoItems(source, YoutubeConfig.playlistVideoIdKey.value, YoutubeConfig.textKey(), playlist)
        if (playlist.hasTracks()) {
            // Playlist title and cover from the page header and the first track
            var pos = indexAfterKeyword(0, source, YoutubeConfig.playlistHeaderKey.value)
            if (pos != -1) {
                pos = indexAfterKeyword(pos, source, YoutubeConfig.textKey())
            }
            if (pos != -1) {
                playlist.title = extractQuoted(pos, source, YoutubeConfig.simpleTextKey())
            }
            // The cover URL is derived from the first parsed track's id, which exists because this
            // block runs only when tracks were found.
            playlist.coverArt = MediaTextUtils.playlistCoverUrl(playlist.tracks[0].urlId)
        }
    }

    /**
     * The HTML pass handles each playlistItemStart marker in turn. The JSON pass runs only when
     * the playlist as a whole still has no tracks, so tracks present before the call also suppress
     * it.
     */
    fun parseSearchResults(source: String, playlist: Playlist) {
        var openTagPos = 0
        while (true) {
            openTagPos = source.indexOf(ResourceKeys.playlistItemStart.value, openTagPos)
            if (openTagPos != -1) {
                openTagPos += ResourceKeys.playlistItemStart.value.length
            } else {
                break
            }

            var listPos = source.indexOf("list=", openTagPos)
            // The offset 5 skips the "list=" prefix, and the id runs to the next double quote.
            val listId = source.substring(listPos + 5, source.indexOf("\"", listPos + 5))

            var start = source.indexOf(YoutubeConfig.searchThumbnailKey.value, openTagPos)
            // The thumbnail URL starts at the last "http" before the thumbnail key, which is found
            // by searching backward.
            start = source.lastIndexOf("http", start)

            val thumbUrl: String = source.substring(start, source.indexOf("?", start))
            // The query string is cut off and the last path segment is replaced, so a/b/hq.jpg?x
            // becomes a/b/default.jpg.
            val standardUrl: String = thumbUrl.substring(0, thumbUrl.lastIndexOf("/") + 1) + "default.jpg"

            start = source.indexOf(ResourceKeys.playlistDurationKey.value, openTagPos)
            var pos = start + ResourceKeys.playlistDurationKey.value.length
            val duration: String = source.substring(pos, source.indexOf("<", pos))
            start = source.indexOf(ResourceKeys.playlistTitleKey.value, openTagPos)
            pos = start + ResourceKeys.playlistTitleKey.value.length
            val rawTitle = source.substring(pos, source.indexOf("<", pos))

            val (artist, title) = MediaTextUtils.splitArtistTitle(rawTitle)

            // Create new track
            val track = Track().apply {
                urlId = listId
                // Search results get this fixed published value instead of a parsed time.
                published = 100000000
                this.artist = MediaTextUtils.unescapeJson(MediaTextUtils.htmlToPlainText(artist))
                this.title = MediaTextUtils.unescapeJson(MediaTextUtils.htmlToPlainText(title))
                coverArt = standardUrl
                durationText = duration
                // Both search paths set providerType 2, while parseFeedEntries and parseVideoItems
                // set 1.
                providerType = 2
                providerId = listId
            }

            playlist.tracks.add(track)
        }

        if (playlist.hasNoTracks()) {
            var listPos: Int = indexAfterKeyword(0, source, YoutubeConfig.playlistIdKey.value)
            while (listPos != -1) {
                val id: String = source.substring(listPos, source.indexOf("\"", listPos))
                var coverArt = ""
                // The cover is the last urlKey value at or before the first thumbnail key that
                // follows this id.
                var pos: Int = source.indexOf(YoutubeConfig.thumbnailKey.value, listPos)
                if (pos != -1) {
                    coverArt = extractQuoted(pos, source, YoutubeConfig.urlKey.value)
                }
                // The duration is the text after the item-length key, up to the next double quote.
                val duration = extractBetween(source, listPos, YoutubeConfig.itemLengthKey.value)

                //region Get title and artist
                pos = source.indexOf(YoutubeConfig.itemTitleKey.value, listPos)

                var (artist, title) = MediaTextUtils.splitArtistTitle(extractBetween(source, pos, YoutubeConfig.simpleTextKey()))
                // When the simpleText title is empty, the fallback title is read through a
                // three-key chain searched from the id position.
                if (title.isEmpty()) {
                    title = extractBetween(source, listPos, YoutubeConfig.fallbackTitleKey.value,
                            YoutubeConfig.fallbackTextKey.value, YoutubeConfig.textKey())
                }
                //endregion

                val track = Track().apply {
                    urlId = id
                    published = 100000000
                    this.artist = MediaTextUtils.unescapeJson(MediaTextUtils.htmlToPlainText(artist))
                    this.title = MediaTextUtils.unescapeJson(MediaTextUtils.htmlToPlainText(title))
                    this.coverArt = coverArt
                    this.durationText = duration
                    this.providerType = 2
                    this.providerId = id
                }

                playlist.tracks.add(track)

                // The search resumes from the current id, which already points past the key, so
                // each occurrence is visited once.
                listPos = indexAfterKeyword(listPos, source, YoutubeConfig.playlistIdKey.value)
            }

            // Only the JSON pass records a continuation. The HTML pass leaves
            // playlist.continuation unchanged.
            parseNextPage(source, playlist)
        }
    }


    /**
     * The HTML pass is skipped entirely when the skip marker appears anywhere in the source. Each
     * found item passes through TrackFilter before it is added. When the playlist still has no
     * tracks, parseVideoItems parses the same source as JSON and sets the continuation.
     */
    fun parseFeedEntries(source: String, playlist: Playlist) {
        if (!source.contains(YoutubeConfig.skipHtmlMarker.value)) {
            var openTagPos = 0
            while (true) {
                openTagPos = source.indexOf(ResourceKeys.videoItemStart.value, openTagPos)
                if (openTagPos != -1) {
                    openTagPos += ResourceKeys.videoItemStart.value.length
                } else {
                    break
                }

                var id = source.substring(openTagPos, source.indexOf("\"", openTagPos))

                var pos: Int = source.indexOf(ResourceKeys.videoLinkBlock.value, openTagPos)
                // The offset 8 is the length of a href=", so url holds the href value up to its
                // closing quote.
                val url = source.substring(source.indexOf("a href=\"", pos) + 8).let { str2 ->
                    str2.substring(0, str2.indexOf("\""))
                }
                if (!url.contains(YoutubeConfig.videoLinkPrefix.value)) {
                    // Items whose link lacks the video prefix are skipped. openTagPos has already
                    // moved past the marker, so the loop still makes progress.
                    continue
                }

                pos = source.indexOf(ResourceKeys.videoDurationKey.value, openTagPos)
                // The duration is the text between the first '>' after the duration key and the
                // next '<'.
                pos = source.indexOf(">", pos)
                val duration = source.substring(pos + 1).let { str2 ->
                    str2.substring(0, str2.indexOf("<"))
                }

                pos = source.indexOf(ResourceKeys.videoLinkBlock.value, openTagPos)
                pos = source.indexOf("title=\"", pos)
                // The offset 7 is the length of title=", and the raw title is the attribute value.
                val rawTitle = source.substring(pos + 7).let { str2 ->
                    str2.substring(0, str2.indexOf("\""))
                }
                val (title, artist) = MediaTextUtils.splitArtistTitle(rawTitle)

                pos = source.indexOf(ResourceKeys.videoLinkBlock.value, openTagPos)
                // extra is the text after the meta key up to the closing </li>, and it is read as
                // a relative time such as an "ago" phrase.
                pos = source.indexOf(ResourceKeys.videoMetaKey.value, pos) + ResourceKeys.videoMetaKey.value.length
                val extra = source.substring(pos).let { str2 ->
                    str2.substring(0, str2.indexOf("</li>"))
                }

                var nextPos = source.indexOf("</li><li>", pos)
                var published = TimeUtils.parseRelativeTime(extra)

                val track = Track().apply {
                    this.published = published
                    urlId = id
                    this.artist = MediaTextUtils.htmlToPlainText(artist)
                    this.title = MediaTextUtils.htmlToPlainText(title)
                    coverArt = MediaTextUtils.thumbnailUrl(id)
                    durationText = duration
                    providerType = 1
                    providerId = id
                }

                if (TrackFilter.isTrackAllowed(track)) {
                    playlist.tracks.add(track)
                }
            }
        }

        if (playlist.hasNoTracks()) {
            parseVideoItems(source, YoutubeConfig.videoIdKey.value, YoutubeConfig.textKey(), playlist)
        }
    }

    /**
     * startAt is the key before each video id, and endBeforeTo is the key that precedes the title
     * text. Every item's fields are searched from the position just after its id. Items are kept
     * only if a link to the id follows, a duration is present, the skip rule does not reject them,
     * and TrackFilter allows them. parseNextPage runs even when no track was added.
     */
    fun parseVideoItems(json: String, startAt: String, endBeforeTo: String, playlist: Playlist) {
        var startPos = 0
        while (true) {
            startPos = indexAfterKeyword(startPos, json, startAt)
            if (startPos == -1) {
                break
            }

            val id = json.substring(startPos, json.indexOf("\"", startPos))

            // Only items that link to this id
            if (json.indexOf(YoutubeConfig.videoLinkPrefix.value + id, startPos) == -1) {
                continue
            }

            //region Get duration text
            var duration = ""
            var pos: Int = json.indexOf(YoutubeConfig.durationBlockKey.value, startPos)
            if (pos != -1) {
                pos = indexAfterKeyword(pos, json, YoutubeConfig.simpleTextKey())
                if (pos != -1) {
                    duration = json.substring(pos, json.indexOf("\"", pos))
                }
            }
            // This also catches a missing duration block, since pos is still -1 from the first
            // search in that case.
            if (pos == -1) {
                continue
            }
            //endregion

            // Skip marked items whose url contains the skipped part
            var tmp: String
            // When skipCheckKey appears after the id, the first urlKey value after the id is
            // checked, and the item is dropped if it contains skippedUrlPart.
            if (pos != -1 && json.indexOf(YoutubeConfig.skipCheckKey.value, startPos) != -1) {
                pos = indexAfterKeyword(startPos, json, YoutubeConfig.urlKey.value)
                if (pos != -1) {
                    tmp = json.substring(pos, json.indexOf("\"", pos))
                    if (tmp.isNotBlank() && tmp.contains(YoutubeConfig.skippedUrlPart.value)) {
                        continue
                    }
                }
            }

            //region Get title and artist
            pos = startPos
            // The title ends at a quote followed by a closing brace, so escaped quotes inside the
            // title do not cut it short.
            tmp = extractBetween(json, pos, endBeforeTo, end = "\"}")
            var (title, artist) = MediaTextUtils.splitArtistTitle(MediaTextUtils.unescapeJson(tmp))
            if (title.isEmpty()) {
                title = MediaTextUtils.unescapeJson(extractBetween(json, pos, YoutubeConfig.fallbackTitleKey.value,
                        YoutubeConfig.fallbackTextKey.value, YoutubeConfig.textKey()))
            }
            //endregion

            //region Get published time
            tmp = extractBetween(json, pos, YoutubeConfig.publishedKey.value, YoutubeConfig.simpleTextKey())
            if (tmp.isEmpty()) {
                // The fallback reads the last textKey value at or before the first "ago" text
                // after the alternate key.
                pos = indexAfterKeyword(pos, json, YoutubeConfig.altPublishedKey.value)
                if (pos != -1) {
                    pos = json.indexOf("ago\"", pos)
                    if (pos != -1) {
                        tmp = extractQuoted(pos, json, YoutubeConfig.textKey())
                    }
                }
            }
            var published = TimeUtils.parseRelativeTime(tmp)
            //endregion

            //region Get view count
            pos = startPos
            tmp = extractBetween(
                    json, pos, YoutubeConfig.viewCountKey.value, YoutubeConfig.viewCountTextKey.value,
                    YoutubeConfig.viewCountSimpleKey.value,
                    end = YoutubeConfig.viewCountEnd.value
            )
            var length = 0L
            if (tmp.isNotEmpty()) {
                // Only the first space-separated token is used, with commas removed. "1,234 views"
                // gives 1234, while "No views" fails isDigitsOnly and gives 0.
                tmp.trim().let { text ->
                    var tokens = text.split(" ")
                    var simpleUiText =
                            if (tokens.isNotEmpty()) tokens.first().replace(",", "")
                            else ""

                    length = if (tokens.isNotEmpty() && simpleUiText.isNotEmpty() &&
                            TextUtils.isDigitsOnly(simpleUiText)) {
                        simpleUiText.toLong()
                    } else {
                        0
                    }
                }
            }
            //endregion

            val track = Track().apply {
                this.published = published
                providerViews = length
                urlId = id
                this.artist = MediaTextUtils.htmlToPlainText(artist)
                this.title = MediaTextUtils.htmlToPlainText(title)
                this.coverArt = YoutubeConfig.videoUrlBase.value + id + YoutubeConfig.thumbnailSuffix()
                durationText = duration
                providerType = 1
                providerId = id
            }
            if (TrackFilter.isTrackAllowed(track)) {
                playlist.tracks.add(track)
            }
        }

        parseNextPage(json, playlist)
    }
}
