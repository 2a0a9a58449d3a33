/*
 * Builds a search URL from the configured base, the URL-encoded query and a fixed suffix, then
 * opens the lyrics screen on the main thread with that URL as the query and an empty page URL.
 */
package app.lyrics

import androidx.activity.ComponentActivity
import java.net.URLEncoder
import app.media3.YoutubeConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchLyricsCoroutine(
    private val query: String,
    private val activity: ComponentActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val baseUrl = YoutubeConfig.baseUrl
        withContext(
            Dispatchers.Main,
            LaunchLyricsCoroutine(
                activity,
                "",
                "$baseUrl${URLEncoder.encode(query, "UTF-8")}+${YoutubeConfig.suffix}",
                true
            )
        )
    }
}
