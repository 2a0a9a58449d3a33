/*
 * Runs a search by appending the query to the configured prefix, fetching the response and turning
 * each entry of its data array into a Track. It always returns a Playlist, which is empty when the
 * response is blank.
 */
package app.feed2

import app.playlist.Playlist
import app.media3.YoutubeConfig
import app.themes.ServiceLocator
import com.at.BaseApplication
import org.json.JSONObject
import org.json.JSONException
import org.json.JSONArray
import app.actions2.CrashReporter

class SearchFetcher(private val query: String) {

    suspend fun fetch(): Playlist {
        val urlStr = YoutubeConfig.searchUrlPrefix.value + query
        val flo_json = ServiceLocator.networkHelper().fetchInternal(
            BaseApplication.mainActivity,
            urlStr,
            false,
            null
        )

        val resultTracks = Playlist()

        if (!flo_json.isBlank()) {
            try {
                val jsonObject = JSONObject(flo_json)
                // Search results come in a "data" array
                val dataArray: JSONArray = jsonObject.getJSONArray("data")
                // Each entry goes through parseAudiusTrack, and only tracks with a URL id are
                // kept.
                for (i in 0..<dataArray.length()) {
                    val trackObj = dataArray.getJSONObject(i)
                    val track =
                        PlaylistParsers.parseAudiusTrack(trackObj)
                    if (track.hasUrlId()) {
                        resultTracks.tracks.add(track)
                    }
                }
            } catch (e: JSONException) {
                CrashReporter.report(e, false)
            }
        }

        return resultTracks
    }
}
