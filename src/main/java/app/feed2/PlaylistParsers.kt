/*
 * Converts several playlist and catalog formats into Track and Playlist objects, and also holds
 * small shared helpers: okio adapters, coroutine starters, Kotlin type checks, text trimming and
 * Glide image-header reads. Data comes in as tab-separated lines, XML streams read with a pull
 * parser, or JSONObjects, and leaves as Track objects filled in by the buildXxx helpers. The XML
 * parsers keep per-record fields in local variables and build a Track when the record's closing
 * tag arrives, so values read earlier in a record are already set at that point. Most failures go
 * to CrashReporter, and the caller gets whatever was parsed up to that point.
 */
package app.feed2

import app.logging.DebugLog
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import app.actions2.BuildFlags
import app.actions2.CrashReporter
import app.actions2.Analytics.logEvent
import app.alerts.ConfirmDialogContent
import app.alerts.DialogHelper
import app.core.AppContext
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.media3.SecureUtils
import app.media3.TimeUtils
import app.media3.YoutubeConfig
import app.media3.AppConfig
import app.playlist.Playlist
import app.track.Track
import app.common.AppUtils
import atradio.app.R
import com.at.BaseApplication
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Scanner
import java.util.TimeZone
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.TypeIntrinsics
import kotlin.jvm.internal.markers.KMappedMarker
import kotlin.jvm.internal.markers.KMutableCollection
import kotlin.jvm.internal.markers.KMutableMap
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object PlaylistParsers {

    @JvmField
    var worker: Thread? = null

    /**
     * Only the first entry is used: parseRssFeed drops any item whose enclosure contains it.
     */
    @JvmField
    val fallbackUrls = arrayOf("https://hearthis.at///listen.mp3")

    @JvmStatic
    fun loadTabPlaylist(context: Context, uri: Uri, xor: Boolean): Playlist {
        val playlist = Playlist()
        playlist.type = 0
        val stream = try {
            context.contentResolver.openInputStream(uri) ?: return playlist
        } catch (e: Exception) {
            CrashReporter.report(e, false)
            return playlist
        }
        try {
            // use closes the content stream once the bytes have been read, even if parsing fails.
            stream.use {
                val contentBytes: ByteArray? = try {
                    val baos = ByteArrayOutputStream()
                    // The file is copied in 16 KiB chunks; read returns -1 at end of stream, which
                    // ends the loop.
                    val buffer = ByteArray(16 * 1024)
                    var n: Int
                    while (stream.read(buffer, 0, buffer.size).also { n = it } != -1) {
                        baos.write(buffer, 0, n)
                    }
                    baos.toByteArray()
                } catch (e: IOException) {
                    // A read failure leaves contentBytes null, so nothing is parsed and the
                    // playlist stays without tracks.
                    CrashReporter.report(e, false)
                    null
                }
                if (contentBytes != null) {
                    val source: ByteArrayInputStream = if (xor) {
                        // xorInPlace changes contentBytes itself, so the plain bytes replace the
                        // encoded ones before decoding.
                        MediaUtils.xorInPlace(contentBytes, MediaUtils.getXorKey())
                        // Decoding as UTF-8 and re-encoding turns malformed byte sequences into
                        // U+FFFD replacement characters, so the Scanner only sees valid UTF-8.
                        val cleaned = contentBytes.decodeToString().toByteArray(Charsets.UTF_8)
                        ByteArrayInputStream(cleaned)
                    } else {
                        ByteArrayInputStream(contentBytes)
                    }
                    source.use { parseTabLines(playlist, it) }
                }
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
        return playlist
    }

    @JvmStatic
    fun parseTabLines(playlist: Playlist, stream: ByteArrayInputStream) {
        val list = ArrayList<Track>()
        val scanner = Scanner(stream).useDelimiter("\n")
        var isHeader = true
        try {
            while (scanner.hasNext()) {
                val line = scanner.next()
                val parts = line.split("\t").toTypedArray()
                if (isHeader) {
                    // The first line carries the playlist title and cover art
                    playlist.title = if (parts.size > 3) parts[3] else "_"
                    playlist.coverArt = if (parts.size > 4) {
                        // For example "...?width=300" becomes "...?width=500".
                        parts[4].replace("width=300", "width=500")
                    } else {
                        ""
                    }
                    isHeader = false
                    continue
                }
                // Rows with fewer than seven columns are skipped, because parseTabTrack reads
                // indexes up to 6 without checking the size.
                if (parts.size >= 7) {
                    val track = parseTabTrack(parts)
                    if (track.hasUrlId()) {
                        list.add(track)
                    }
                }
            }
        } catch (e: OutOfMemoryError) {
            CrashReporter.report(e, false)
            logEvent("oom_load_remote_playlist")
            DialogHelper.showError()
            System.gc()
        }
        // An empty result leaves the playlist's existing tracks and trackCount unchanged.
        if (list.isNotEmpty()) {
            playlist.tracks = list
            playlist.trackCount = list.size
        }
    }

    @JvmStatic
    fun parseTabTrack(parts: Array<String>): Track {
        val track = Track()
        val type = parts[1].toInt()
        if (BuildFlags.supportedProviderTypes.contains(type)) {
            track.providerType = type
            var duration = 0
            var urlId = parts[0]
            // Types 60 and 70 need the prefixes JAT_ and POD_. For example, "123" with type 60
            // becomes "JAT_123", and "JAT_123" is left as it is.
            if (type == 60) {
                if (!urlId.isBlank() && !urlId.startsWith("JAT_")) {
                    urlId = "JAT_$urlId"
                }
            } else if (type == 70) {
                if (!urlId.isBlank() && !urlId.startsWith("POD_")) {
                    urlId = "POD_$urlId"
                }
            }
            track.urlId = urlId
            // A fixed published value, the same default that parseRssFeed starts from.
            track.published = 100000000L
            track.artist = parts[2]
            track.album = parts[3]
            track.title = parts[4]
            track.coverArt = parts[6]
            track.coverArtWeb = parts[6]
            if (8 < parts.size) {
                track.providerId = parts[8]
            }
            // Types 50 to 199 get downloadStatus 1. For example, type 60 gives 1, and types 30 or
            // 200 give 0.
            track.downloadStatus = (if (type < 50 || type >= 200) 0 else 1).toByte()
            // Duration fields are set only when column 7 exists. A non-numeric value there leaves
            // the duration at 0, which is formatted as well.
            if (7 < parts.size) {
                try {
                    val parsed = parts[7].toIntOrNull()
                    if (parsed != null) {
                        duration = parsed
                    }
                } catch (e: NumberFormatException) {
                    CrashReporter.report(e, false)
                }
                track.durationMs = duration.toLong()
                track.durationText = TimeUtils.formatSeconds(duration)
            }
        }
        return track
    }

    @JvmStatic
    fun parseShoutcastStations(input: InputStream): ArrayList<Track> {
        val stations = ArrayList<Track>()

        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()

            parser.setInput(input, null)

            var eventType = parser.eventType
            var url = ""
            var stationName = ""
            var cover = ""
            var genre = ""
            var id = ""
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // name is null for TEXT and document events; equals on a null receiver returns
                // false, so those events match no branch.
                val currentTag: String? = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (currentTag.equals("station", ignoreCase = true)) {
                            stationName = parser.getAttributeValue(null, "name") ?: ""
                            genre = parser.getAttributeValue(null, "genre") ?: ""
                            cover = parser.getAttributeValue(null, "logo") ?: ""
                            id = parser.getAttributeValue(null, "id") ?: ""
                            // The tune-in URL is built from the station id alone; an id that is
                            // missing gives an empty id parameter.
                            url = "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=$id"
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        if (currentTag.equals("station", ignoreCase = true)) {
                            val track = Track()
                            track.urlId = url
                            track.title = stationName
                            // A blank logo is replaced by the marker "no_art", the same marker
                            // buildAlbumTrack uses.
                            var coverArt = if (cover.isBlank()) "no_art" else cover
                            track.coverArt = coverArt
                            // For that one image host, every "https" in the URL becomes "http".
                            if (!coverArt.isBlank() && coverArt.contains("i3.radionomy.com")) {
                                coverArt = coverArt.replace("https", "http")
                            }
                            track.coverArt = coverArt
                            track.artist = genre
                            track.durationText = "0"
                            track.providerType = 30
                            track.providerId = id
                            stations.add(track)
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (xppe: XmlPullParserException) {
            CrashReporter.report(xppe, false)
        } catch (ioe: IOException) {
            CrashReporter.report(ioe, false)
        } finally {
            try {
                input.close()
            } catch (ioe: IOException) {
                CrashReporter.report(ioe, false)
            }
        }

        return stations
    }

    @JvmStatic
    fun parseMusicXmlPlaylist(input: InputStream): Playlist {
        val playlist = Playlist()

        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()

            parser.setInput(input, null)

            var eventType = parser.eventType
            var trackValue = ""
            var trackId = ""
            var trackCount = ""
            var duration = ""
            var artistImage = ""
            var artistName = ""
            var albumName = ""
            var trackName = ""
            var albumImage = ""
            var artistId = ""
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val currentTag: String? = parser.name
                when (eventType) {
                    XmlPullParser.TEXT -> {
                        // Only the last TEXT event before a closing tag counts, because each
                        // END_TAG clears trackValue afterwards.
                        trackValue = parser.text
                    }

                    XmlPullParser.END_TAG -> {
                        if (currentTag.equals("id", ignoreCase = true)) {
                            trackId = trackValue
                        } else if (currentTag.equals("name", ignoreCase = true)) {
                            trackName = trackValue
                        } else if (currentTag.equals("rating", ignoreCase = true)) {
                            trackCount = trackValue
                        } else if (currentTag.equals("image", ignoreCase = true)
                            || currentTag.equals("album_image", ignoreCase = true)
                        ) {
                            albumImage = trackValue
                        } else if (currentTag.equals("duration", ignoreCase = true)) {
                            duration = trackValue
                        } else if (currentTag.equals("artist_name", ignoreCase = true)) {
                            artistName = trackValue
                        } else if (currentTag.equals("artist_id", ignoreCase = true)) {
                            artistId = trackValue
                        } else if (currentTag.equals("album_name", ignoreCase = true)) {
                            albumName = trackValue
                        } else if (currentTag.equals("artist_image", ignoreCase = true)) {
                            artistImage = trackValue
                        } else if (currentTag.equals("artist", ignoreCase = true)) {
                            // Artist entries use the rating as a count. For example, rating "1500"
                            // is passed to MediaTextUtils.formatCount; a non-numeric rating is
                            // reported and shown as "".
                            val artistKey = "JAR_$trackId"
                            val pageCount = try {
                                MediaTextUtils.formatCount(trackCount.toLong())
                            } catch (nfe: NumberFormatException) {
                                CrashReporter.report(nfe, false)
                                ""
                            }
                            playlist.tracks.add(
                                buildAlbumTrack(
                                    artistKey,
                                    trackName,
                                    albumImage,
                                    pageCount,
                                    "",
                                    "",
                                    artistId,
                                    artistImage
                                )
                            )
                        } else if (currentTag.equals("track", ignoreCase = true)) {
                            val trackKey = "JAT_$trackId"
                            val trackDuration = formatDuration(duration)
                            // Fall back to the track name when the album is missing or named like the artist
                            val album = if (!albumName.isBlank() && albumName != artistName) albumName else trackName
                            val track = buildAlbumTrack(
                                trackKey,
                                trackName,
                                albumImage,
                                trackDuration,
                                artistName,
                                album,
                                artistId,
                                if (artistImage.isEmpty()) formatTrackNumber(artistId) else artistImage
                            )
                            track.downloadStatus = 1
                            playlist.tracks.add(track)
                            // The chosen album is written back, so the next track inherits it
                            // unless its own album_name tag replaces it.
                            albumName = album
                        } else if (currentTag.equals("album", ignoreCase = true)) {
                            val albumKey = "JAL_$trackId"
                            val track = buildAlbumTrack(
                                albumKey,
                                trackName,
                                albumImage,
                                formatDuration(duration),
                                artistName,
                                albumName,
                                artistId,
                                artistImage
                            )
                            track.artistArtWeb = artistImage
                            playlist.tracks.add(track)
                        }
                        // Cleared after every closing tag, so an element with no text does not
                        // take the text of the previous element.
                        trackValue = ""
                    }
                }
                eventType = parser.next()
            }
        } catch (xppe: XmlPullParserException) {
            CrashReporter.report(xppe, false)
        } catch (ioe: IOException) {
            CrashReporter.report(ioe, false)
        } finally {
            try {
                input.close()
            } catch (ioe: IOException) {
                CrashReporter.report(ioe, false)
            }
        }

        return playlist
    }

    @JvmStatic
    fun parseRssFeed(playlist: Playlist, input: InputStream?) {
        val keyword = playlist.keyword
        playlist.tracks = ArrayList()
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()

            parser.setInput(input, null)

            var eventType = parser.eventType
            // Items without a pubDate keep the date of the previous item, or this default for the
            // first one.
            var published = 100000000L
            var trackValue = ""
            var enclosure = ""
            var author = ""
            var channelDescription = ""
            var cover = ""
            var channelTitle = ""
            var itemCover = ""
            var description = ""
            var itemTitle = ""
            var duration = ""
            var artistName = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {

                val currentTag: String? = parser.name

                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (currentTag.equals("enclosure", ignoreCase = true)) {
                            enclosure = parser.getAttributeValue(null, "url") ?: ""
                        } else if (currentTag.equals("image", ignoreCase = true)) {
                            val href = parser.getAttributeValue(null, "href") ?: ""
                            // The first image belongs to the channel, later ones to the items
                            if (cover.isEmpty())
                                // The first image fills cover. Later images go to itemCover and
                                // keep being replaced, one item after another.
                                cover = href
                            else
                                itemCover = href
                            // Both URLs go through toSmallArtwork on every image tag, including
                            // the empty itemCover while the channel image is being read.
                            itemCover = MediaTextUtils.toSmallArtwork(itemCover)
                            cover = MediaTextUtils.toSmallArtwork(cover)
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        if (currentTag.equals("title", ignoreCase = true)) {
                            val mainTitle = MediaTextUtils.decodeNumericEntities(
                                MediaTextUtils.unescapeAmp(trackValue)
                            )
                            // HTML-style entities are decoded first (amp, then numeric ones), and
                            // the decoded text becomes the channel title the first time, then the
                            // item title.
                            if (channelTitle.isEmpty()) channelTitle = mainTitle else itemTitle = mainTitle
                        } else if (currentTag.equals("pubDate", ignoreCase = true)) {
                            // Date parsing is left to AppContext.parseRssDate.
                            published = AppContext.parseRssDate(trackValue)
                        } else if (currentTag.equals("description", ignoreCase = true)) {
                            // The first description belongs to the channel
                            if (channelDescription.isEmpty()) {
                                channelDescription = trackValue
                            } else {
                                description = trackValue
                            }
                        } else if (currentTag.equals("artist", ignoreCase = true)) {
                            artistName = trackValue
                        } else if (currentTag.equals("duration", ignoreCase = true)) {
                            duration = trackValue
                        } else if (currentTag.equals("author", ignoreCase = true)) {
                            author = trackValue
                        } else if (currentTag.equals("item", ignoreCase = true)) {
                            if (enclosure.isEmpty())
                                enclosure = extractMp3Url(description)
                            if (!enclosure.isBlank() && !enclosure.contains(fallbackUrls[0])) {
                                val track = buildPodcastTrack(
                                    keyword,
                                    enclosure,
                                    itemTitle,
                                    published,
                                    itemCover,
                                    duration,
                                    channelTitle,
                                    if (artistName.isBlank()) author else artistName,
                                    cover
                                )
                                // buildPodcastTrack gives back a Track without a urlId when the
                                // cleaned enclosure is blank, and such tracks are not counted.
                                if (track.hasUrlId()) {
                                    playlist.tracks.add(track)
                                    playlist.trackCount = playlist.trackCount + 1
                                }
                            }
                            // Only the enclosure is reset for each item; title, cover, duration,
                            // description and artist carry over to the next item unless that item
                            // replaces them.
                            enclosure = ""
                        } else if (currentTag.equals("channel", ignoreCase = true)) {
                            playlist.title = channelTitle
                            playlist.typeFilter = author
                            playlist.coverArt = cover
                            playlist.description = channelDescription
                            // Returns on the first closing channel tag, so any later content in
                            // the stream is ignored.
                            playlist.type = 21
                            return
                        }
                        trackValue = ""
                    }

                    XmlPullParser.TEXT -> {
                        trackValue = parser.text
                    }
                }

                eventType = parser.next()
            }
        } catch (xppe: XmlPullParserException) {
            CrashReporter.report(xppe, false)
        } catch (ioe: IOException) {
            CrashReporter.report(ioe, false)
        } finally {
            SecureUtils.closeQuietly(input)
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun parseAudiusTrack(obj: JSONObject): Track {
        val track = Track()
        val id = obj.getString("id")
        track.urlId = id
        track.providerId = id
        track.providerType = 120

        track.coverArt = obj.getJSONObject("artwork").getString("480x480")
        track.durationMs = obj.getInt("duration").toLong() * 1000
        track.title = obj.getString("title")

        val releaseDate = obj.getString("release_date")
        // The formats are tried in order and the first that parses wins: first an ISO-8601 string
        // with milliseconds and a Z suffix, then a JavaScript Date.toString style string. Both are
        // read as UTC with US locale names.
        val dateFormats = arrayOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "EEE MMM dd yyyy HH:mm:ss zzz"
        )
        var published: Date? = null
        for (dateFormat in dateFormats) {
            published = try {
                val timeZone = TimeZone.getTimeZone("UTC")
                val format: DateFormat = SimpleDateFormat(dateFormat, Locale.US)
                format.timeZone = timeZone
                format.parse(releaseDate) ?: Date()
            } catch (e: ParseException) {
                null
            }
            if (published != null) break
        }
        // If no format matches, a toast names the raw date, a report is filed, and the current
        // time is used below.
        if (published == null) {
            DialogHelper.postToastMessage(
                BaseApplication.mainActivity,
                "Cannot parse date for Audius, tried all formats for $releaseDate"
            )
            CrashReporter.report(Exception(), false)
        }
        track.published = (published ?: Date()).time
        track.providerViews = obj.getLong("play_count")
        track.downloadStatus = 1

        try {
            val user = obj.getJSONObject("user")
            track.artist = user.getString("name")
            track.artistArtWeb = user.getJSONObject("profile_picture").getString("480x480")
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
        return track
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun parseUrlIdTrack(obj: JSONObject): Track {
        val track = Track()
        val urlId = obj.optString("urlId", "")
        track.urlId = urlId
        track.coverArt = obj.optString("poster", "")
        track.durationMs = 0L
        track.durationText = ""
        track.artist = ""
        track.title = MediaTextUtils.unescapeAmp(obj.getString("title"))
        track.downloadStatus = 0
        track.published = System.currentTimeMillis()
        track.providerType = 217
        track.providerId = urlId
        return track
    }

    @JvmStatic
    fun buildSingleAlbumsEntry(obj: JSONObject): Track {
        val track = Track()
        val artistId = obj.optString("providerArtistId", "")
        track.urlId = artistId
        track.coverArt = obj.optString("poster", "")
        track.durationMs = 0L
        track.durationText = ""
        track.artist = ""
        track.title = AppContext.context?.getString(R.string.single_albums) ?: ""
        track.downloadStatus = 0
        track.published = System.currentTimeMillis()
        track.providerType = 218
        track.providerId = artistId
        return track
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun parseProviderTrack(provider: String, obj: JSONObject): Track {
        val track = Track()
        val urlId = obj.optString("urlId", "")
        track.urlId = urlId

        track.coverArt = obj.optString("poster", "")
        val duration = obj.optInt("duration", 0)
        track.durationMs = duration.toLong()
        track.durationText = TimeUtils.formatSeconds(duration)
        track.artist = MediaTextUtils.unescapeAmp(obj.getString("name"))
        track.description = provider
        track.title = MediaTextUtils.unescapeAmp(obj.getString("title"))
        track.downloadStatus = 1
        track.published = System.currentTimeMillis()
        track.providerType = 60
        track.providerId = urlId
        track.license = "JAR_" + obj.getString("providerArtistId")
        return track
    }

    @JvmStatic
    fun buildLinkTrack(labelRes: Int, title: String, url: String, coverArt: String): Track {
        val track = Track()
        track.urlId = url
        track.coverArt = coverArt
        track.artist = AppContext.context?.getString(labelRes) ?: ""
        track.description = ""
        track.durationText = ""
        track.title = title
        track.providerId = ""
        track.providerType = 40
        return track
    }

    @JvmStatic
    fun buildPodcastTrack(
        keyword: String,
        enclosure: String,
        title: String,
        published: Long,
        image: String,
        duration: String,
        podcastTitle: String,
        artistName: String,
        podcastImage: String
    ): Track {
        val cover: String
        val podcastCover: String
        // For this one podcast title, a fixed image replaces both the item and podcast covers.
        if (podcastTitle == "The Going Quantum Podcast") {
            cover =
                "https://is1-ssl.mzstatic.com/image/thumb/Music71/v4/da/ed/3c/daed3c79-a15d-0548-c84f-fda01cd441e7/source/300x300bb.jpg"
            podcastCover =
                "https://is1-ssl.mzstatic.com/image/thumb/Music71/v4/da/ed/3c/daed3c79-a15d-0548-c84f-fda01cd441e7/source/300x300bb.jpg"
        } else {
            cover = image
            podcastCover = podcastImage
        }
        val track = Track()
        val mediaId = AppUtils.cleanPreviewUrl(enclosure)
        if (mediaId.isBlank()) return track
        track.urlId = "POD_$mediaId"
        track.providerType = 70

        if (mediaId.startsWith(AppConfig.videoUrlPrefix)) {
            // The video id is the second to last path segment
            val params = mediaId.substring(0, mediaId.lastIndexOf("/"))
            val videoId = params.substring(params.lastIndexOf("/") + 1)
            if (!videoId.isBlank()) {
                track.urlId = videoId
                track.providerType = 100
            }
        } else if (mediaId.contains("https://hearthis.at/") || mediaId.contains("https://api-v2.hearthis.at/")) {
            track.providerType = 90
        }

        track.published = published
        // The two covers fall back in opposite directions: coverArt prefers the item image, and
        // artistArtWeb prefers the podcast image.
        track.coverArt = if (cover.isBlank()) podcastCover else cover
        track.artistArtWeb = if (!podcastCover.isBlank()) podcastCover else cover
        track.durationText = duration
        track.artist = artistName
        track.album = podcastTitle
        // description "POD_<title>_" groups episodes by podcast title.
        track.description = "POD_" + podcastTitle + "_"
        track.title = title
        track.downloadStatus = 1
        track.providerId = "r_$keyword"
        return track
    }

    @JvmStatic
    fun buildAlbumTrack(
        urlId: String,
        title: String,
        coverArt: String,
        duration: String,
        artist: String,
        album: String,
        artistId: String,
        artistImage: String
    ): Track {
        val track = Track()
        track.urlId = urlId
        track.coverArt = if (coverArt.isBlank()) "no_art" else coverArt
        track.artistArtWeb = artistImage
        track.artist = artist
        track.description = MediaTextUtils.sanitizeFileName(album)
        track.durationText = duration
        track.title = title
        track.license = if (artistId.isBlank()) "" else "JAR_$artistId"
        track.providerType = 60
        track.providerId = urlId.replace("JAT_", "")
        return track
    }

    @JvmStatic
    fun formatTrackNumber(artistId: String): String {
        if (artistId.isBlank()) return ""
        val id = artistId.replace("JAR_", "")
        try {
            var tracknum = ""
            val pos = id.toInt()
            if (pos < 1_000) tracknum = String.format(
                YoutubeConfig.artistImageFormat,
                "0", pos
            ) else if (pos < 10_000) tracknum = String.format(
                YoutubeConfig.artistImageFormat,
                id.substring(0, 1), pos
            ) else if (pos < 1_000_000) tracknum = String.format(
                YoutubeConfig.artistImageFormat,
                id.substring(0, 3), pos
            )
            return tracknum
        } catch (e: NumberFormatException) {
            CrashReporter.report(e, false)
        }
        return ""
    }

    @JvmStatic
    fun formatDuration(duration: String): String {
        return try {
            TimeUtils.formatSeconds(duration.toInt())
        } catch (e: NumberFormatException) {
            CrashReporter.report(e, false)
            ""
        }
    }

    @JvmStatic
    fun extractMp3Url(desc: String): String {
        val ext = PlaylistParser2.indexAfterKeyword(0, desc, ".mp3")
        if (ext != -1) {
            val start = desc.lastIndexOf("http", ext)
            if (start != -1) return desc.substring(start, ext)
        }
        return ""
    }

    @JvmStatic
    fun genreDisplayName(keyword: String): String {
        val trimmed = keyword.trim()
        val genreMapping = hashMapOf(
            "Lo-Fi" to "lofi",
            "Glitch-techno" to "glitch",
            "EDM - Electronic Dance Music" to "edm",
            "Nature Sounds" to "nature",
            "Hip-Hop" to "hip hop",
            "Synthpop" to "synth",
            "Energetic Music" to "energy"
        )
        val genre = genreMapping[trimmed]
        return (genre ?: trimmed).replace(" Music", "", ignoreCase = true)
    }

    @JvmStatic
    fun setOf(vararg elements: Any?): Set<Any?> {
        return if (elements.size > 0) elements.toSet() else emptySet()
    }

    @JvmStatic
    fun toSink(stream: OutputStream): Sink {
        return stream.sink()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun toSocketSink(socket: Socket): Sink {
        return socket.sink()
    }

    @JvmStatic
    fun toSource(stream: InputStream): Source {
        return stream.source()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun toSocketSource(socket: Socket): Source {
        return socket.source()
    }

    @JvmStatic
    fun toBufferedSink(sink: Sink): BufferedSink {
        return sink.buffer()
    }

    @JvmStatic
    fun toBufferedSource(source: Source): BufferedSource {
        return source.buffer()
    }

    @JvmStatic
    fun isGetsocknameError(error: AssertionError): Boolean {
        var result = false
        if (error.cause != null) {
            val message = error.message
            if (message != null && message.contains("getsockname failed")) {
                result = true
            }
        }
        return result
    }

    @JvmStatic
    fun startCoroutine(
        block: suspend (Any?) -> Any?,
        receiver: Any?,
        completion: Continuation<Any?>
    ) {
        try {
            block.createCoroutineUnintercepted(receiver, completion).intercepted().resume(Unit)
        } catch (e: Throwable) {
            completion.resumeWith(Result.failure(e))
            throw e
        }
    }

    @JvmStatic
    suspend fun runInContextUndispatched(
        context: CoroutineContext,
        value: Any?,
        countOrElement: Any?,
        block: suspend (Any?) -> Any?
    ): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
        block.startCoroutineUninterceptedOrReturn(value, continuation)
    }

    @JvmStatic
    fun withUnreadableBody(response: Response): Response {
        val builder = response.newBuilder()
        val body = response.body!!
        builder.body(object : ResponseBody() {
            override fun contentType() = body.contentType()
            override fun contentLength() = body.contentLength()
            override fun source(): BufferedSource =
                throw IllegalStateException("Cannot read raw response body of a converted body.")
        })
        return builder.build()
    }

    @JvmStatic
    fun throwClassCast(value: Any?, className: String) {
        TypeIntrinsics.throwCce(value, className)
    }

    @JvmStatic
    fun trimCommonIndent(text: String): String {
        val lines = text.lines()
        val minIndent = lines
            .filter { !it.isBlank() }
            .map { line ->
                val index = line.indexOfFirst { !it.isWhitespace() }
                if (index == -1) line.length else index
            }
            .minOrNull() ?: 0
        val lastIndex = lines.lastIndex
        return lines.mapIndexedNotNull { index, line ->
            if ((index == 0 || index == lastIndex) && line.isBlank()) {
                null
            } else {
                line.drop(minIndent)
            }
        }.joinTo(StringBuilder(text.length), "\n").toString()
    }

    @JvmStatic
    fun stripMargin(text: String): String {
        val marginPrefix = "|"
        require(!marginPrefix.isBlank()) { "marginPrefix must be non-blank string." }
        val lines = text.lines()
        val lastIndex = lines.lastIndex
        return lines.mapIndexedNotNull { index, line ->
            if ((index == 0 || index == lastIndex) && line.isBlank()) {
                null
            } else {
                val firstNonWhitespace = line.indexOfFirst { !it.isWhitespace() }
                val stripped = if (firstNonWhitespace != -1 && line.startsWith(marginPrefix, firstNonWhitespace)) {
                    line.substring(firstNonWhitespace + marginPrefix.length)
                } else {
                    null
                }
                stripped ?: line
            }
        }.joinTo(StringBuilder(text.length), "\n").toString()
    }

    @Composable
    fun ConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
        Dialog({ onDismiss() }) {
            ConfirmDialogContent(onDismiss, onConfirm)
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
        when {
            transform != null -> builder.append(transform(element))
            element == null || element is CharSequence -> builder.append(element as CharSequence?)
            element is Char -> builder.append(element)
            else -> builder.append(element.toString())
        }
    }

    @JvmStatic
    fun asMutableCollection(collection: Collection<*>): Collection<*> {
        if (collection is KMappedMarker && collection !is KMutableCollection) {
            throwClassCast(collection, "kotlin.collections.MutableCollection")
        }
        try {
            return collection as Collection<*>
        } catch (e: ClassCastException) {
            throw TypeIntrinsics.throwCce(e)
        }
    }

    @JvmStatic
    fun asMutableMap(map: Map<*, *>): Map<*, *> {
        if (map is KMappedMarker && map !is KMutableMap) {
            throwClassCast(map, "kotlin.collections.MutableMap")
        }
        try {
            return map as Map<*, *>
        } catch (e: ClassCastException) {
            throw TypeIntrinsics.throwCce(e)
        }
    }

    @JvmStatic
    fun checkFunctionArity(expectedArity: Int, value: Any?) {
        if (value != null) {
            if (value is Function<*>) {
                val arity = when (value) {
                    is FunctionBase<*> -> value.arity
                    is Function0<*> -> 0
                    is Function1<*, *> -> 1
                    is Function2<*, *, *> -> 2
                    is Function3<*, *, *, *> -> 3
                    is Function4<*, *, *, *, *> -> 4
                    is Function5<*, *, *, *, *, *> -> 5
                    is Function6<*, *, *, *, *, *, *> -> 6
                    is Function7<*, *, *, *, *, *, *, *> -> 7
                    is Function8<*, *, *, *, *, *, *, *, *> -> 8
                    is Function9<*, *, *, *, *, *, *, *, *, *> -> 9
                    is Function10<*, *, *, *, *, *, *, *, *, *, *> -> 10
                    is Function11<*, *, *, *, *, *, *, *, *, *, *, *> -> 11
                    is Function13<*, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 13
                    is Function14<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 14
                    is Function15<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 15
                    is Function16<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 16
                    is Function17<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 17
                    is Function18<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 18
                    is Function19<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 19
                    is Function20<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 20
                    is Function21<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 21
                    else -> -1
                }
                if (arity == expectedArity) {
                    return
                }
            }
            throwClassCast(value, "kotlin.jvm.functions.Function$expectedArity")
        }
    }

    @JvmStatic
    fun checkArgument(message: String, condition: Boolean) {
        if (!condition) {
            throw IllegalArgumentException(message)
        }
    }

    @JvmStatic
    fun requireArgumentNotNull(value: Any?) {
        if (value == null) {
            throw NullPointerException("Argument must not be null")
        }
    }

    @JvmStatic
    fun responseCheck(name: String, response: Response?) {
        if (response != null) {
            require(response.networkResponse == null) { "$name.networkResponse != null" }
            require(response.cacheResponse == null) { "$name.cacheResponse != null" }
            require(response.priorResponse == null) { "$name.priorResponse != null" }
        }
    }

    @JvmStatic
    fun <T> replaceContents(list: ArrayList<T>, source: ArrayList<T>) {
        list.clear()
        list.addAll(source)
    }

    @JvmStatic
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable != null) {
            if (cause == null) {
                closeable.close()
            } else {
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readOrientation(arrayPool: ArrayPool, stream: InputStream?, parsers: List<*>): Int {
        if (stream == null) {
            return -1
        }
        val input: InputStream = stream
        @Suppress("UNCHECKED_CAST")
        return ImageHeaderParserUtils.getOrientation(parsers as List<ImageHeaderParser>, input, arrayPool)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readImageType(arrayPool: ArrayPool, stream: InputStream?, parsers: List<*>): ImageHeaderParser.ImageType {
        if (stream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN
        }
        val input: InputStream = stream
        @Suppress("UNCHECKED_CAST")
        return ImageHeaderParserUtils.getType(parsers as List<ImageHeaderParser>, input, arrayPool)
    }

    @JvmStatic
    fun isMutableMapEntry(value: Any?): Boolean {
        return value is Map.Entry<*, *> && (value !is KMappedMarker || value is KMutableMap.Entry)
    }

    /** Writes [text] to the debug log (the library scan's counts). */
    fun log(text: String) = DebugLog.log(text)
}
