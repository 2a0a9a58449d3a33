/*
 * Converts show-service JSON into Tracks. parseEpisode maps one episode object, parseInto collects
 * episodes into a Playlist and sorts them, and parseShows turns a show listing into placeholder
 * Tracks that carry only a formatted show link. Rejected episodes come back as fresh Tracks, and
 * parseInto keeps only tracks that pass hasUrlId.
 */
package app.feed2

import app.actions2.CrashReporter
import app.media3.TimeUtils
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.track.MultiKeyComparator
import app.track.Track
import org.json.JSONException
import org.json.JSONObject

object ShowParser {

    @JvmStatic
    fun parseEpisode(obj: JSONObject): Track {
        val track = Track()
        if (!obj.getBoolean("download_enabled")) return track
        val episodeId = obj.getString("episode_id")
        val title = obj.getString("title")
        track.title = title
        if (!TrackFilter.isTitleAllowed(title)) {
            return Track()
        }
        track.providerId = episodeId
        var coverUrl = obj.optString("image_original_url", "")
        coverUrl = coverUrl.replace("\\original\\", "\\large\\", false)
        track.coverArt = coverUrl
        // The integer duration field is stored in durationMs unchanged and formatted for display;
        // if the field is absent the value is 0.
        track.durationMs = obj.optInt("duration", 0).toLong()
        track.durationText = TimeUtils.formatDuration(track.durationMs)
        var album = ""
        val showObj = obj.optJSONObject("show")
        // Without a show object, album stays empty and artist, artistArtWeb and description are
        // left unset.
        if (showObj != null) {
            album = showObj.optString("title")
            track.artist = album
            track.artistArtWeb = "image_url"
            track.description = showObj.optString("show_id")
        }
        track.album = album
        // The episode is marked as a finished download whose download id is the episode id.
        // published is the time of parsing, not a value taken from the JSON.
        track.downloadStatus = 1
        track.published = System.currentTimeMillis()
        track.downloadProgress = 100
        track.downloadId = episodeId

        return track
    }

    @JvmStatic
    fun parseShows(json: String?): ArrayList<Track> {
        val result = ArrayList<Track>()
        if (json != null) {
            try {
                val jsonObject = JSONObject(json)
                val responseObj = jsonObject.optJSONObject("response")

                responseObj?.optJSONArray("items")?.let { itemsArray ->
                    val len = itemsArray.length()
                    for (i in 0 until len) {
                        val play = itemsArray.optJSONObject(i)!!
                        val track = Track()
                        // The formatted show link is stored in the album field
                        track.album = String.format(YoutubeConfig.showLinkFormat.value, play.optString("show_id", ""))
                        result.add(track)
                    }
                }
            } catch (e: JSONException) {
                CrashReporter.report(e, false)
                return ArrayList()
            }
        }
        return result
    }

    fun parseInto(json: String, plist: Playlist) {
        // An empty string adds nothing. On a JSON error, tracks added before it stay in plist and
        // the sort is skipped.
        if (json.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(json)
                val responseObj = jsonObject.optJSONObject("response")
                responseObj?.optJSONArray("items")?.let { itemsArray ->
                    val len = itemsArray.length()
                    for (i in 0 until len) {
                        val play = itemsArray.optJSONObject(i)!!
                        val track = parseEpisode(play)
                        if (track.hasUrlId()) {
                            plist.tracks.add(track)
                        }
                    }
                    // Sorts the whole track list, including any tracks that were already in plist
                    // before this call.
                    plist.tracks.sortWith(MultiKeyComparator(ByTimestampComparator, 2))
                }
            } catch (e: JSONException) {
                CrashReporter.report(e, false)
            }
        }
    }
}
