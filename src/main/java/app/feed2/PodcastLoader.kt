/*
 * Turns podcast JSON into Track objects and fills playlists from the network. parseTrack maps one
 * item, parseTracksInto applies it across an array, and loadPlaylist fetches a page, shuffles it,
 * sets the cover and syncs the result. The companion holds two separate instances;
 * PlaylistLoadTask uses instance.
 */
package app.feed2

import android.content.Context
import app.actions2.CrashReporter
import app.database.SyncPlaylistsAction
import app.media3.MediaTextUtils
import app.media3.TimeUtils
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.themes.ServiceLocator
import app.track.Track
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

class PodcastLoader {
    companion object {
        val sharedInstance = PodcastLoader()
        val instance = PodcastLoader()

        /**
         * Returns null when the stream URL is rejected or the item is not downloadable. A missing
         * stream_url, title or id throws JSONException, because those fields use getString.
         */
        fun parseTrack(json: JSONObject): Track? {
            val track = Track()
            val url =
                json.getString("stream_url")

            if (!TrackFilter.isUrlAllowed(url)) {
                return null
            }

            track.urlId = "POD_$url"
            // The cover size token is swapped case-sensitively, for example "x-w500_.jpg" becomes
            // "x-w300_.jpg".
            track.coverArt =
                json.optString("artwork_url", "").replace("w500_", "w300_", false)
            val duration = json.optInt("duration", 0)
            val isDownloadable =
                json.optInt("downloadable", 0) != 0

            if (!isDownloadable) {
                return null
            }

            track.durationMs = duration.toLong()
            track.durationText =
                TimeUtils.formatSeconds(duration)
            var artistName = ""
            // Without a user object, artist stays unset while album becomes empty.
            val jsonUser = json.optJSONObject("user")
            if (jsonUser != null) {
                artistName = jsonUser.optString("username")
                track.artist = artistName
                track.artistArtWeb = ""
            }

            track.album = artistName
            // With username "abc" this gives "POD_abc_", and with no user it gives "POD__".
            track.description = "POD${"_" + artistName}_"
            track.title = json.getString("title")
            track.downloadStatus = 1
            track.published = System.currentTimeMillis()
            track.providerType = 90

            // Non-numeric play counts fall back to zero
            track.playCount = try {
                // A present but non-numeric count, for example "n/a", gives 0 without a report. A
                // missing key throws, is reported as non-fatal, and also gives 0.
                val playCount = json.getString("playback_count")
                if (MediaTextUtils.isNumeric(playCount)) playCount.toLong() else 0L
            } catch (e: JSONException) {
                CrashReporter.report(e, false)
                0L
            }

            track.providerId = json.getString("id")
            return track
        }

        fun isFailureResponse(response: String): Boolean {
            // The match is case-sensitive and requires this exact prefix, so a response with a
            // space after the colon does not count as a failure.
            return response.isBlank() || response.contains(
                "{\"success\":false", false
            )
        }

        /**
         * Appends to the playlist without clearing it. A JSONException anywhere stops the loop,
         * keeping the tracks already added, and is reported.
         */
        fun parseTracksInto(json: String, playlist: Playlist) {
            if (json.isNotEmpty()) {
                try {
                    val jsonArray = JSONArray(json)
                    val len = jsonArray.length()
                    for (i in 0 until len) {
                        val trackObj = jsonArray.optJSONObject(i)
                        val track = parseTrack(trackObj)
                        // Items must pass both the URL filter inside parseTrack and this title
                        // filter.
                        if (track != null && TrackFilter.isTitleAllowed(track.title)) {
                            playlist.tracks.add(track)
                        }
                    }
                } catch (e: JSONException) {
                    CrashReporter.report(e, false)
                }
            }
        }
    }

    suspend fun loadPlaylist(
        c: Context, playlist: Playlist,
        userId: String, query: String, ignoreTTL: Boolean,
        artworkUrl: String,
    ) {
        val url = YoutubeConfig.playlistUrl + userId
        val params = PlaylistParser2.buildRequest(url)
        val fetchResponse =
            ServiceLocator.networkHelper().fetchInternal(c, url, false, params)
        PlaylistParser2.parsePlaylistPage(fetchResponse, playlist)
        // An empty page returns before the keyword, cover or sync are touched.
        if (playlist.hasTracks().not()) {
            return
        }
        if (query.isNotEmpty()) {
            playlist.keyword = query
        }
        // Shuffle the list...
        val shuffledTracks =
            playlist.tracks.toMutableList()
        // The shuffle runs on a copy, which then replaces playlist.tracks, so the first track, and
        // with it the default cover, varies from call to call.
        Collections.shuffle(shuffledTracks)
        playlist.tracks = shuffledTracks as ArrayList<Track>
        if (playlist.tracks.isNotEmpty()) {
            playlist.coverArt = playlist.tracks[0].coverArt
        }
        // A non-empty artwork URL always overrides the cover taken from the first track.
        if (artworkUrl.isNotEmpty()) {
            playlist.coverArt = artworkUrl
        }
        withContext(Dispatchers.IO) {
            SyncPlaylistsAction(
                c,
                playlist,
                ignoreTTL,
            ).invoke(this)
        }
    }

}
