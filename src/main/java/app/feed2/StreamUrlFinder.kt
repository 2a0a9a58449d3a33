/*
 * Scans prefetched content line by line and returns the first stream link, or an empty string if
 * the content is blank or no line holds one.
 */
package app.feed2

import app.themes.ServiceLocator

object StreamUrlFinder {

    /**
     * Returns the first line of the fetched content that holds an http link,
     * with icy:// links rewritten to http://.
     */
    suspend fun find(url: String): String {
        var streamUrl = ""
        val contentBody = ServiceLocator.networkHelper().prefetch(url)
        if (contentBody.isBlank()) return streamUrl
        for (line in contentBody.split("\n")) {
            streamUrl = if (line.isNotEmpty()) {
                // Strips spaces and control characters, including a trailing carriage return.
                val trimmed = line.trim { it <= ' ' }
                if (trimmed.contains("http")) {
                    trimmed.substring(trimmed.indexOf("http"))
                } else if (trimmed.contains("icy://")) {
                    val icyUrl = trimmed.substring(trimmed.indexOf("icy://"))
                    if (icyUrl.isNotBlank()) icyUrl.replace("icy://", "http://") else ""
                } else {
                    ""
                }
            } else {
                ""
            }
            if (streamUrl.isNotBlank()) return streamUrl
        }
        return streamUrl
    }
}
