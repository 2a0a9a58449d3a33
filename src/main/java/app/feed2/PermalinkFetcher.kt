/*
 * Resolves a show id to a full permalink. It formats the id into the configured lookup URL,
 * prefetches the response and reads data.permalink from it.
 */
package app.feed2

import app.actions2.CrashReporter
import app.media3.YoutubeConfig
import app.themes.ServiceLocator
import org.json.JSONException
import org.json.JSONObject

class PermalinkFetcher(private val showId: String) {

    suspend fun fetchPermalink(): String {
        val json = ServiceLocator.networkHelper().prefetch(
            String.format(YoutubeConfig.permalinkLookupFormat.value, showId)
        )
        val base = YoutubeConfig.permalinkBaseUrl.value
        val resultUrl = if (!json.isBlank()) {
            try {
                JSONObject(json).getJSONObject("data").getString("permalink")
            } catch (e: JSONException) {
                CrashReporter.report(e, false)
                ""
            }
        } else {
            ""
        }

        // On a blank response or a missing field the suffix is empty, so callers receive just the
        // base URL.
        return base + resultUrl
    }


    /** [fetchPermalink] in the form ResolveAndOpenTrack calls. */
    suspend fun run(): String = fetchPermalink()
}
