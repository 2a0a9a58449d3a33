/*
 * Builds the playlistItems request URL for one page of a playlist, at most 50 items, and runs a
 * PlaylistPageFetch load for it on the IO dispatcher, suspending until the load returns.
 */
package app.dialog.playlist

import kotlinx.coroutines.withContext
import app.media3.ResourceKeys
import app.media3.YoutubeConfig
import kotlinx.coroutines.Dispatchers

suspend fun PlaylistImporter.fetchPlaylistPageCoroutine(
    request: PageRequest,
    playlistId: String
) {
    var pageUrl = YoutubeConfig.apiUrl + "/playlistItems" +
            "?part=snippet,contentDetails" +
            "&maxResults=50" +
            "&playlistId=$playlistId" +
            "&key=${ResourceKeys.apiKey.value}"

    // An empty token asks for the first page; any other token comes from an earlier page and is
    // appended to reach the next one.
    if (!request.pageToken.equals("", true)) {
        pageUrl += "&pageToken=${request.pageToken}"
    }

    withContext(Dispatchers.IO) {
        PlaylistPageFetch(pageUrl, oauthToken, this@fetchPlaylistPageCoroutine).load()
    }
}
