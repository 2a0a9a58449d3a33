/*
 * Fetches page 1 of search results for the query and walks the text from one result marker to the
 * next. For each result it slices out a title, an 11-character video id and a duration by locating
 * the nearest '>' and '<' around each marker. Results with a non-blank duration that pass
 * TrackFilter go into a fresh Playlist. When that playlist reports no continuation, the same text
 * is also parsed as a video list into it.
 */
package app.playlist

import android.content.Context
import app.feed2.PlaylistParser2
import app.feed2.TrackFilter
import app.media3.MediaTextUtils
import app.media3.ResourceKeys
import app.media3.YoutubeConfig
import app.themes.ServiceLocator
import app.track.Track
import java.util.Locale

class SearchPageParser(
    private val context: Context,
    private val query: String
) {
    suspend fun parse(): ArrayList<Track>? {
        // A format string whose number slot takes the page number, 1 here.
        val urlFmt = ResourceKeys.getCachedString()
        val track = ArrayList<Track>()
        val service = ServiceLocator.networkHelper()
        // the page number is filled into the base only, so a '%' in the query stays literal
        val url = String.format(Locale.US, urlFmt, 1) + query
        val json = service.fetchInternal(context, url, false, null)
        val playlistState = Playlist()

        if (json.isNotEmpty()) {
            var search = json.indexOf(ResourceKeys.resultMarker.value, 0)
            while (search != -1) {
                // Stepping one past the marker lets the indexOf at the end of the loop find the
                // next result instead of this one.
                search += 1
                // Skips the '>' and the one character after it, so a '>' at index 40 starts the
                // title at 42.
                val titleStart = json.indexOf(">", search) + 2
                val titleEnd = json.indexOf("<", titleStart)
                val rawTitle = json.substring(titleStart, titleEnd)

                // trim whitespace and control characters from both ends
                var autoEnd = false
                var len = rawTitle.length - 1
                var lo = 0
                // First lo moves right past characters at or below ' ', then len moves left. For "
                // ab " this ends with lo 2 and len 3, giving "ab". An all-blank title yields an
                // empty string.
                while (lo <= len) {
                    val idx = if (!autoEnd) lo else len
                    val isS  = rawTitle[idx] <= ' '
                    if (!autoEnd) {
                        if (!isS) autoEnd = true else lo++
                    } else {
                        if (!isS) break else len--
                    }
                }
                val clean = rawTitle.subSequence(lo, len + 1).toString()

                // The id marker is searched from the title onward, and exactly the 11 characters
                // after it are taken as the id.
                val videoIdPrefix = json.indexOf(YoutubeConfig.videoIdMarker.value, titleStart) + YoutubeConfig.videoIdMarker.value.length
                val vid = json.substring(videoIdPrefix, videoIdPrefix + 11)
                // The duration is the text between the '>' that follows the duration marker and
                // the next '<'.
                val timeMarker = json.indexOf(">", json.indexOf(ResourceKeys.durationMarker.value, search)) + 1
                val durEnd = json.indexOf("<", timeMarker)
                val duration = json.substring(timeMarker, durEnd)

                // Results without duration text are skipped.
                if (!duration.isBlank()) {
                    val splitTitle = MediaTextUtils.splitArtistTitle(clean)
                    val trk = Track().apply {
                        urlId        = vid
                        artist       = MediaTextUtils.htmlToPlainText(splitTitle.first)
                        title        = MediaTextUtils.htmlToPlainText(splitTitle.second)
                        coverArt     = MediaTextUtils.thumbnailUrl(vid)
                        durationText = duration
                        providerType = 1
                        providerId   = vid
                    }
                    if (TrackFilter.isTrackAllowed(trk)) playlistState.tracks!!.add(trk)
                }

                json.also { search = it.indexOf(ResourceKeys.resultMarker.value, search) }
            }

            if (playlistState.hasNoContinuation()) {
                PlaylistParser2.parseVideoItems(json,
                    YoutubeConfig.videoListMarker.value,
                    YoutubeConfig.videoListOptions(), playlistState)
            }

            val list: ArrayList<Track> = playlistState.tracks!!
            return list
        }
        // An empty fetch gives an empty list.
        return track
    }
}
