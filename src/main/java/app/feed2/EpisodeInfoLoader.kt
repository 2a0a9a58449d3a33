/*
 * Fetches JSON from the configured episode-info URL plus the track's playable URL, descends to
 * response.episode and parses it with ShowParser. No URL id, a blank response, a JSON error or a
 * parsed episode without a URL id all yield an empty string.
 */
package app.feed2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import app.actions2.CrashReporter
import app.media3.YoutubeConfig
import app.themes.ServiceLocator
import app.track.Track
import org.json.JSONException
import org.json.JSONObject

/**
 * Loads the episode info of a track and returns the episode link built from
 * the description of the parsed episode.
 */
object EpisodeInfoLoader {

    suspend fun load(appContext: Context, trackWithEpisodeInfo: Track): String {
        if (!trackWithEpisodeInfo.hasUrlId()) return ""
        val playableUrl = trackWithEpisodeInfo.playableUrl
        val fullUrl = YoutubeConfig.episodeInfoUrl.value + playableUrl
        val result = ServiceLocator.networkHelper().fetchInternal(appContext, fullUrl, false, null)
        if (result.isNotBlank()) {
            var providerItem = Track()
            var providerInfo: JSONObject?
            try {
                providerInfo = JSONObject(result)
                // optJSONObject gives null for a missing key, so the null checks stop the descent
                // without throwing.
                providerInfo = providerInfo.optJSONObject("response")
                if (providerInfo != null) providerInfo = providerInfo.optJSONObject("episode")
                if (providerInfo != null) providerItem = ShowParser.parseEpisode(providerInfo)
            } catch (e: JSONException) {
                // Malformed JSON is reported, not rethrown, and providerItem then stays the fresh
                // Track().
                CrashReporter.report(e, false)
            }
            // Only a parsed episode with a URL id produces a link.
            if (providerItem.hasUrlId()) {
                return YoutubeConfig.episodeLinkFormat.value.format(providerItem.description)
            }
        }
        return ""
    }

    /** [load] as a block for withContext. */
    operator fun invoke(appContext: Context, track: Track): suspend (CoroutineScope) -> String = { load(appContext, track) }
}
