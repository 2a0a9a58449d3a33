package app.feed2

import com.at.BaseApplication
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.themes.ServiceLocator

/**
 * Fetches the page for a channel or artist and parses it into a [Playlist].
 */
object PlaylistLoader {

    /**
     * @param channelUrl Channel path appended to the configured base URL.
     */
    suspend fun load(channelUrl: String): Playlist {
        // channelUrl is appended as given, with no encoding.
        val url = "${YoutubeConfig.searchUrl}$channelUrl"
        val responseData = ServiceLocator.networkHelper().fetchInternal(BaseApplication.mainActivity, url, false, null)
        val playlist = Playlist()
        // The response is parsed without a blank check, into a new Playlist on each call.
        ShowParser.parseInto(responseData, playlist)
        return playlist
    }
}
