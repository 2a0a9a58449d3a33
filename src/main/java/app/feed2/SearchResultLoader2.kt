/*
 * Loads the track list for a search result into the given Playlist and returns that same instance.
 * The request's provider flags choose both the URL and the JSON shape expected back. Flags 216 and
 * 218 expect an object holding "albums" and "tracks". Flag 217 expects a top-level array. Any
 * other request expects an object with a "tracks" array. A parse error is reported and leaves the
 * list empty. A non-empty result also sets the playlist cover from the first track.
 */
package app.feed2

import android.content.Context
import app.actions2.CrashReporter
import app.themes.ServiceLocator
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.track.Track
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SearchResultLoader2(val result: Playlist, private val request: Track, private val context: Context) {
    suspend fun load(): Playlist {
        // Title and channelId are copied before fetching, so they stay set even when no tracks are
        // parsed.
        result.title = request.title
        result.channelId = request.urlId

        val targetUrl = when {
            request.isProvider216 || request.isProvider218 ->
                "${YoutubeConfig.albumsUrlPrefix.value}${request.urlId}${YoutubeConfig.albumsUrlSuffix.value}"

            request.isProvider217 ->
                "${YoutubeConfig.trackListUrlPrefix.value}${request.urlId}${YoutubeConfig.trackListUrlSuffix.value}"

            else -> {
                // The "JAT_" prefix is stripped from the id, so "JAT_123" queries "123".
                val q = request.urlId.replace("JAT_", "")
                "${YoutubeConfig.singlesUrlPrefix.value}$q${YoutubeConfig.singlesUrlSuffix.value}"
            }
        }

        val httpGet = ServiceLocator.networkHelper()
        // The response may be null here, and each branch then yields an empty track list.
        val responseHtml = httpGet.fetchInternal(context, targetUrl, false, null) as String?

        val parsedTracks: ArrayList<Track> = when {
            // Every album becomes one entry, and only the first element of "tracks" adds one more
            // entry after them.
            request.isProvider216 || request.isProvider218 -> {
                val list = ArrayList<Track>()
                if (responseHtml != null) {
                    try {
                        val root = JSONObject(responseHtml)
                        val albums = root.optJSONArray("albums")
                        if (albums != null) {
                            for (i in 0 until albums.length()) {
                                val albumObj = albums.optJSONObject(i)
                                val t = PlaylistParsers.parseUrlIdTrack(albumObj!!)
                                list.add(t)
                            }
                        }
                        val tracks = root.optJSONArray("tracks")
                        if (tracks != null && tracks.length() > 0) {
                            val singleTrack = tracks.optJSONObject(0)
                            val t = PlaylistParsers.buildSingleAlbumsEntry(singleTrack!!)
                            list.add(t)
                        }
                    } catch (e: JSONException) {
                        CrashReporter.report(e, false)
                        // Clearing drops any entries added before the failing element, so partial
                        // results are never kept.
                        list.clear()
                    }
                }
                list
            }

            request.isProvider217 -> {
                val fallbackTitle = request.title
                val list = ArrayList<Track>()
                // Blank text is skipped as well, so an empty body gives no tracks instead of a
                // parse error.
                if (responseHtml != null && !responseHtml.isBlank()) {
                    try {
                        val arr = JSONArray(responseHtml)
                        for (i in 0 until arr.length()) {
                            val obj = arr.optJSONObject(i)
                            val t = PlaylistParsers.parseProviderTrack(fallbackTitle, obj!!)
                            list.add(t)
                        }
                    } catch (e: JSONException) {
                        CrashReporter.report(e, false)
                        list.clear()
                    }
                }
                list
            }

            else -> {
                // "Singles" is passed as the fallback title, where the 217 branch uses the request
                // title.
                val fallbackTitle = "Singles"
                val list = ArrayList<Track>()
                if (responseHtml != null) {
                    try {
                        val o = JSONObject(responseHtml)
                        val arr = o.optJSONArray("tracks")
                        if (arr != null) {
                            for (i in 0 until arr.length()) {
                                val obj = arr.optJSONObject(i)
                                val t = PlaylistParsers.parseProviderTrack(fallbackTitle, obj!!)
                                list.add(t)
                            }
                        }
                    } catch (e: JSONException) {
                        CrashReporter.report(e, false)
                        list.clear()
                    }
                }
                list
            }
        }

        result.tracks = parsedTracks

        // The playlist cover is the first track's art with "width=300" changed to "width=500", and
        // art without that text is used unchanged. With no tracks, the existing cover stays.
        if (parsedTracks.isNotEmpty()) {
            val art = parsedTracks[0].coverArt
            val bigger = art.replace("width=300", "width=500")
            result.coverArt = bigger
        }

        return result
    }
}
