/*
 * Downloads a channel's playlists page as text and scrapes it by keyword search to fill the given
 * Playlist in place. It first sets the header cover and title, then walks the page once, building
 * a Track for each video id it finds. Each track's fields are looked up forward from that id's
 * position. All search keys come from YoutubeConfig. Tracks that repeat a urlId are dropped at the
 * end, and channelId is copied from providerId.
 */
package app.feed2

import android.content.Context
import app.media3.MediaTextUtils
import app.themes.ServiceLocator
import app.media3.TimeUtils
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.track.Track
import java.util.regex.Pattern

class PlaylistTracksLoader(val context: Context, val result: Playlist) {
    suspend fun load() {
        // providerId holds either a handle starting with "@" or a plain channel id, and each form
        // uses a different URL prefix.
        val channelIdOrHandle = result.providerId
        // Handles ("@name") are resolved against the site base URL
        val targetUrl =
            if (channelIdOrHandle.startsWith("@"))
                "${YoutubeConfig.siteBaseUrl}/$channelIdOrHandle/playlists"
            else
                "${YoutubeConfig.playlistsUrlPrefix.value}$channelIdOrHandle/playlists"

        if (targetUrl.isEmpty())
            return

        val httpGet = ServiceLocator.networkHelper()
        val responseHtml = httpGet.fetchInternal(context, targetUrl, useAlbumArt=true, null) as String

        var cover = PlaylistParser2.extractBetween(responseHtml, 0, YoutubeConfig.headerKey.value, YoutubeConfig.headerImageKey.value, YoutubeConfig.imageListKey.value, YoutubeConfig.urlKey.value)
        if (cover.isNotEmpty()) {
            // Replace the size suffix to request a larger image
            val m = Pattern.compile(".*(=s[0-9]*).*", Pattern.CASE_INSENSITIVE).matcher(cover)
            // The greedy leading ".*" captures the last "=s" run, for example "abc=s900-c-k"
            // becomes "abc=w500-h294-c-k". Every copy of that run in the string is replaced, and
            // "=s" with no digits also matches.
            if (m.matches()) {
                val grp = m.group(1)
                val gs = grp ?: ""
                if (gs.isNotEmpty())
                    cover = cover.replace(gs, "=w500-h294")
            }
            result.coverArt = cover
        }

        // The title is set before the loop on purpose, because tracks with no parsed artist fall
        // back to it.
        val plTitle = PlaylistParser2.extractBetween(responseHtml, 0, YoutubeConfig.headerKey.value, YoutubeConfig.headerTitleKey.value)
        result.title = plTitle


        // pos is where the next video-id search starts, so the page is scanned forward one id at a
        // time.
        var pos = 0
        while (true) {
            val yIdx = PlaylistParser2.indexAfterKeyword(pos, responseHtml, YoutubeConfig.videoIdKey.value)
            if (yIdx == -1)
                break
            // The video id runs from just after the key up to the next double quote.
            val endQuote = responseHtml.indexOf("\"", yIdx)
            val videoId = responseHtml.substring(yIdx, endQuote)

            val uIdx = responseHtml.indexOf(YoutubeConfig.thumbnailKey.value, yIdx)
            val coverExtracted = if (uIdx != -1) {
                var s = PlaylistParser2.extractQuoted(uIdx, responseHtml, YoutubeConfig.urlKey.value)
                // The query part of the thumbnail URL is cut off, for example "hq.jpg?sqp=x"
                // becomes "hq.jpg".
                if (s.contains("?")) {
                    val cutPos = s.indexOf("?")
                    s = s.substring(0, cutPos)
                }
                s
            } else ""


            // The title is searched from this id onward, so it is the first title key after the
            // id. The first value of the split becomes the track title and the second becomes the
            // artist.
            var bIdx = responseHtml.indexOf(YoutubeConfig.titleKey.value, yIdx)
            val aa = PlaylistParser2.extractBetween(responseHtml, bIdx, YoutubeConfig.textKey())
            val split = MediaTextUtils.splitArtistTitle(aa)
            val trackTitle = split.first
            var artistName = split.second
            if (artistName.isEmpty())
                artistName = result.title

            val durationStr = PlaylistParser2.extractBetween(responseHtml, yIdx, YoutubeConfig.durationKey.value, YoutubeConfig.textKey())
            // Any text that is not a plain integer, such as "3:45", gives a duration of 1.
            val dur = durationStr.toLongOrNull() ?: 1L

            val timeTxt = PlaylistParser2.extractBetween(responseHtml, yIdx, YoutubeConfig.publishedTimeKey.value, YoutubeConfig.publishedTextKey, maxDistance = 4000)
            val dt = timeTxt
            // "Updated 2 days ago" becomes "2 days ago" before it is parsed into milliseconds.
            val sinceLastUpdate = dt.replace("Updated ", "")
            val publishedMillis = TimeUtils.parseRelativeTime(sinceLastUpdate)

            val t = Track().apply {
                urlId = videoId
                this.published = publishedMillis
                this.artist = MediaTextUtils.htmlToPlainText(artistName)
                this.title = MediaTextUtils.htmlToPlainText(trackTitle)
                durationMs = dur
                durationText = durationMs.toString()
                coverArt = coverExtracted
                providerType = 2
                providerId = videoId
            }
            result.tracks.add(t)

            // The next search resumes from this id's position rather than from the end of the
            // fields read above.
            pos = yIdx
        }

        // Keep only the first track for each urlId
        result.tracks = result.tracks.distinctBy { it.urlId } as ArrayList<Track>

        // channelId takes providerId exactly as given, whether that is a handle or an id.
        result.channelId = result.providerId
    }
}
