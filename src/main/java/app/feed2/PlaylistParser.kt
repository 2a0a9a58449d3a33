/*
 * Turns one page of a playlist-items JSON response into Track objects and keeps the page token
 * needed to request the next page.
 */
package app.feed2

import app.track.Track
import app.media3.MediaTextUtils
import org.json.JSONException
import org.json.JSONObject

class PlaylistParser {

    /**
     * Overwritten only when a page carries a token and never reset to null, so after the last page
     * it still holds the previous page's value.
     */
    @JvmField
    var nextPageToken: String? = null

    /**
     * If items, snippet, resourceId, videoId, playlistId, or contentDetails for a kept item is
     * missing, a JSONException is thrown to the caller and the whole page is lost.
     */
    @Throws(JSONException::class)
    fun parseItems(json: String): ArrayList<Track> {
        val tracks = ArrayList<Track>()
        val root = JSONObject(json)
        // 1. Extract Next Page Token (if present)
        if (root.has("nextPageToken")) {
            this.nextPageToken = root.getString("nextPageToken")
        }
        // 2. Extract Items Array
        val items = root.getJSONArray("items")
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val track = Track()
            // 3. Extract Metadata (Snippet)
            val snippet = item.getJSONObject("snippet")
            val rawTitle = snippet.getString("title")
            // Thumbnail, skipped for deleted videos
            if (!MediaTextUtils.isDeletedVideo(rawTitle)) {
                val thumbnails = snippet.getJSONObject("thumbnails")
                val defaultThumb = thumbnails.getJSONObject("default")
                track.coverArt = defaultThumb.getString("url")
            }

            val resourceId = snippet.getJSONObject("resourceId")
            val videoId = resourceId.getString("videoId")
            track.providerId = videoId

            track.ytPlayListId = snippet.getString("playlistId")
            val parsed = MediaTextUtils.splitArtistTitle(rawTitle)
            track.title = parsed.first
            track.artist = parsed.second
            track.urlId = track.providerId
            // 4. Extract published date (Content Details)
            if (!MediaTextUtils.isDeletedVideo(parsed.first)) {
                val contentDetails = item.getJSONObject("contentDetails")
                val publishedAt = contentDetails.optString("videoPublishedAt", "")
                track.published = PlaylistParser2.parseTimestamp(publishedAt)
                tracks.add(track)
            }
        }
        return tracks
    }
}
