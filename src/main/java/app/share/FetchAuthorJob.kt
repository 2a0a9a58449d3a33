/*
 * Looks up a video's author by fetching JSON from a configured URL followed by the video id. Both
 * run and invoke delegate to fetchAuthor, so the job can also be called as a suspend function of a
 * CoroutineScope.
 */
package app.share

import app.actions2.CrashReporter
import app.media3.ResourceKeys
import app.themes.ServiceLocator
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope

class FetchAuthorJob(private val videoId: String) : suspend (CoroutineScope) -> String {

    suspend fun fetchAuthor(): String {

        var authorUrl = ""
        var ytAuthor = ""

        val url = "${ResourceKeys.authorLookupUrl.value}$videoId"
        val client = ServiceLocator.networkHelper()
        val output = client.prefetch(url)
        // Empty output, a parse error or a missing author_url each yield an empty string.
        if (output.isNotEmpty()) {

            try {
                val response = JSONObject(output)
                authorUrl = response.optString("author_url", "")
                // Without an "@" handle the whole author URL is returned
                ytAuthor = authorUrl

                try {
                    val offset = authorUrl.indexOf("@")
                    // The offset must be positive: "site/@name" gives "@name", while an "@" at
                    // index 0, or no "@", keeps the whole URL.
                    if (offset > 0) ytAuthor = authorUrl.substring(offset)
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                }

            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }

        }

        return ytAuthor

    }

    /** The author's channel handle or URL ([fetchAuthor]). */
    suspend fun run(): String = fetchAuthor()

    override suspend fun invoke(scope: CoroutineScope): String = fetchAuthor()
}
