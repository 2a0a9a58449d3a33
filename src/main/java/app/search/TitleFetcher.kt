/*
 * Downloads a page, takes the text of its first lowercase title element, cleans it, and posts it
 * to the main thread as the source title.
 */
package app.search

import app.feed2.PlaylistParser2
import app.themes.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TitleFetcher(private val url: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val html = ServiceLocator.networkHelper().prefetch(url)
        var title = ""
        val titleStart = html.indexOf("<title>")
        if (titleStart >= 0) {
            // Seven is the length of "<title>", so the content starts right after the tag.
            val contentStart = titleStart + 7
            val titleEnd = html.indexOf("</title>", titleStart)
            if (titleEnd >= 0) {
                title = html.substring(contentStart, titleEnd)
            }
        }
        if (title.isNotEmpty()) {
            // Removes the PlaylistParser2 value, turns hyphens into spaces and trims, and an empty
            // result sends nothing.
            title = title.replace(PlaylistParser2.lazyValue.value as String, "").replace("-", " ").trim()
        }
        if (title.isEmpty()) return

        withContext(Dispatchers.Main, SetSourceAction(title))
    }
}
